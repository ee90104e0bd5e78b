/*
 * Shows endpoints or incident members as pins on a map page loaded into a JavaFX WebView, by
 * building JavaScript calls and running them in the page. asyncPrepare builds the view on the UI
 * thread. After the page first loads, it publishes a JavaApplication object as window.app and
 * draws the initial pins through init. Edge-context events then add, remove or redraw single pins.
 * The constructor registers the listener and shutdown removes it, so shutdown must be called to
 * stop event delivery.
 */
package net.dalnovan.iws.ui.components.map;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.dialogs.LegacyMapInviteDialog;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws_desktop_context.backend.event.EndpointAddedEvent;
import net.dalnovan.iws_desktop_context.backend.event.EndpointRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.EndpointUpdateEvent;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.MapZoomRequestEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberUpdatedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import netscape.javascript.JSObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Works in one of two modes chosen by the constructor: with an incident context it shows incident
 * members, otherwise it shows every endpoint of the workspace. That choice drives init and
 * getNotifyTypes.
 */
class LegacyMapView implements MapView, EventListener {

    private final Logger LOGGER = LogManager.getLogger(LegacyMapView.class);

    /**
     * Created once on the first successful page load and kept in a field for the life of the view,
     * because the page calls back into it as window.app.
     */
    private JavaApplication mJavaApplication;

    private EdgeContext mEdgeContext;
    private IncidentContext mIncidentContext;

    private WebEngine mWebEngine;
    private WebView mWebView;
    /**
     * Also acts as a one-time flag: once set, a later SUCCEEDED load neither rebinds window.app
     * nor adds the pins a second time.
     */
    private JSObject mWindow;

    /**
     * Registers for events right away, so events can arrive before the page has loaded and their
     * scripts then run against a page without the map functions.
     */
    LegacyMapView(EdgeContext edgeContext) {
        mEdgeContext = edgeContext;
        mEdgeContext.addEventLisntener(this);
    }

    /**
     * Takes the edge context from the incident's workspace, so the view still gets events through
     * the same edge event bus.
     */
    LegacyMapView(IncidentContext incidentContext) {
        this(incidentContext.getWorkspaceContext().getEdgeContext());
        mIncidentContext = incidentContext;
    }

    @Override
    public void asyncPrepare(String url, MapView.OnPreparedListener listener) {
        // WebView and WebEngine must be created and used on the JavaFX thread, so all setup is
        // handed to UiRunner.
        UiRunner.run(() -> {
            mWebView = new WebView();
            mWebView.setId("fxbrowser");

            mWebEngine = mWebView.getEngine();
            mWebEngine.getLoadWorker().stateProperty().addListener((ObservableValue<? extends Worker.State> observable,
                    Worker.State oldValue, Worker.State newValue) -> {
                // Only the SUCCEEDED state gets the page's window object; FAILED and the other
                // states are just logged.
                if (newValue == Worker.State.SUCCEEDED) {
                    if (mWindow == null) {
                        LOGGER.debug("Web engine loaded");
                        mWindow = (JSObject) mWebEngine.executeScript("window");
                        mJavaApplication = new JavaApplication();
                        mWindow.setMember("app", mJavaApplication);
                        init();
                    }
                } else if (newValue == Worker.State.FAILED) {
                    LOGGER.info("Web engine failed to load the url");
                } else {
                    LOGGER.debug("Web engine worker state: " + newValue.toString());
                }
            });

            mWebEngine.setUserAgent("Mozilla/5.0");
            mWebEngine.setJavaScriptEnabled(true);
            mWebView.setContextMenuEnabled(false);

            // The listener may be null. It gets the node before the page has loaded, so it can
            // place the view in the scene while loading goes on.
            if (listener != null) {
                listener.onPrepared(mWebView);
            }

            // must be after the webengine state listener has been setup
            mWebEngine.load(url);
        });
    }

    @Override
    public void shutdown() {
        mEdgeContext.removeEventListener(this);
    }

    /**
     * Runs the script at once on the FX thread, or else queues it through UiRunner. Script errors
     * are logged and never reach the caller.
     */
    private void executeScript(String script) {
        LOGGER.debug("executing: " + script);
        if (Platform.isFxApplicationThread()) {
            try {
                mWebEngine.executeScript(script);
            } catch (Exception e) {
                LOGGER.error("Unable to execute script", e);
            }
        } else {
            UiRunner.run(() -> {
                try {
                    mWebEngine.executeScript(script);
                } catch (Exception e) {
                    LOGGER.error("Unable to execute script", e);
                }
            });
        }
    }

    /**
     * Draws only entries whose location is valid. Incident mode reads the incident's members, and
     * edge mode reads every endpoint in the workspace.
     */
    private void init() {
        if (mIncidentContext != null) {
            List<IncidentMember> members = mIncidentContext.getMembers(null, null);
            for (IncidentMember member : members) {
                if (member.isLocationValid()) {
                    addPin(member);
                }
            }
        } else {
            List<Endpoint> endpoints = mEdgeContext.getWorkspaceContext().getAllEndpoints();
            for (Endpoint endpoint : endpoints) {
                if (endpoint.isLocationValid()) {
                    addPin(endpoint);
                }
            }
        }
    }

    /**
     * Builds addEndpoint('id', lat, lon, 'icon', 'type', 'agency: name'). For location
     * "52.37,4.89" and icon index "7" the call gets 52.37, 4.89 and '007'. Coordinates go in
     * unquoted, so a location without a comma gives null, null. Any type other than IWS is sent as
     * 'rnic'.
     */
    public void addPin(Endpoint endpoint) {
        LatLng latLng = getLocation(endpoint.getLocation());
        String type = endpoint.getType() == Endpoint.Type.IWS ? "iws" : "rnic";
        StringBuilder sb = new StringBuilder();
        sb.append("addEndpoint('")
                .append(escapeJs(endpoint.getEndpointId())).append("', ")
                .append(latLng.getLatitude()).append(", ")
                .append(latLng.getLongitude()).append(", '")
                .append(padLeft(endpoint.getIconIndex())).append("', '")
                .append(type).append("', '")
                .append(escapeJs(endpoint.getAgency())).append(": ")
                .append(escapeJs(endpoint.getName())).append("');");
        executeScript(sb.toString());
    }

    /**
     * Same script as the Endpoint overload. The member's type is compared against
     * Endpoint.Type.IWS to pick 'iws' or 'rnic'.
     */
    public void addPin(IncidentMember endpoint) {
        LatLng latLng = getLocation(endpoint.getLocation());
        String type = endpoint.getType() == Endpoint.Type.IWS ? "iws" : "rnic";
        StringBuilder sb = new StringBuilder();
        sb.append("addEndpoint('")
                .append(escapeJs(endpoint.getEndpointId())).append("', ")
                .append(latLng.getLatitude()).append(", ")
                .append(latLng.getLongitude()).append(", '")
                .append(padLeft(endpoint.getIconIndex())).append("', '")
                .append(type).append("', '")
                .append(escapeJs(endpoint.getAgency())).append(": ")
                .append(escapeJs(endpoint.getName())).append("');");
        executeScript(sb.toString());
    }

    /**
     * The page finds the marker by the same endpoint id that addPin passed to addEndpoint.
     */
    public void removePin(String endpointId) {
        StringBuilder sb = new StringBuilder();
        sb.append("removeMarkerById('")
                .append(escapeJs(endpointId)).append("');");
        executeScript(sb.toString());
    }

    /**
     * Arguments go to the page's setMapCenter in the order longitude, latitude, zoom.
     */
    public void setMapCenter(double longitude, double latitude, int zoomLevel) {
        StringBuffer sb = new StringBuffer();

        sb.append("setMapCenter(");
        sb.append(longitude).append(", ");
        sb.append(latitude).append(", ");
        sb.append(zoomLevel).append(");");

        executeScript(sb.toString());
    }

    public void zoomToEP(String endpointId) {
        executeScript("zoomToEP('" + escapeJs(endpointId) + "')");
    }

    /**
     * Each case posts its pin work to the UI thread. Update events remove the pin and add it again
     * only if the location is still valid, so a pin moves, or vanishes when its location becomes
     * invalid. EndpointAddedEvent checks validity on the calling thread before posting.
     */
    @Override
    public void onEvent(Event e) {
        switch (e.getEventType()) {
            case MemberRemovedEvent: {
                MemberRemovedEvent memberRemovedEvent = (MemberRemovedEvent) e;
                UiRunner.run(() -> removePin(memberRemovedEvent.getIncidentMember().getEndpointId()));
                break;
            }
            case MemberUpdatedEvent: {
                MemberUpdatedEvent memberUpdatedEvent = (MemberUpdatedEvent) e;
                UiRunner.run(() -> {
                    IncidentMember member = memberUpdatedEvent.getIncidentMember();
                    removePin(member.getEndpointId());
                    if (member.isLocationValid()) {
                        addPin(member);
                    }
                });
                break;
            }
            case EndpointAddedEvent: {
                EndpointAddedEvent endpointAddedEvent = (EndpointAddedEvent) e;
                if (endpointAddedEvent.getEndpoint().isLocationValid()) {
                    UiRunner.run(() -> addPin(endpointAddedEvent.getEndpoint()));
                }
                break;
            }
            case EndpointUpdateEvent: {
                EndpointUpdateEvent endpointUpdateEvent = (EndpointUpdateEvent) e;
                UiRunner.run(() -> {
                    Endpoint endpoint = endpointUpdateEvent.getEndpoint();
                    removePin(endpoint.getEndpointId());
                    if (endpoint.isLocationValid()) {
                        addPin(endpoint);
                    }
                });
                break;
            }
            case EndpointRemovedEvent: {
                EndpointRemovedEvent endpointRemovedEvent = (EndpointRemovedEvent) e;
                UiRunner.run(() -> removePin(endpointRemovedEvent.getEndpoint().getEndpointId()));
                break;
            }
            case MapZoomRequestEvent: {
                MapZoomRequestEvent mapZoomRequestEvent = (MapZoomRequestEvent) e;
                UiRunner.run(() -> zoomToEP(mapZoomRequestEvent.getEndpointId()));
                break;
            }
            default:
                break;
        }
    }

    /**
     * The returned types must match the cases handled in onEvent. Incident mode asks only for
     * member events, edge mode only for endpoint and zoom events.
     */
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>();
        if (mIncidentContext != null) {
            eventTypes.add(EventType.MemberRemovedEvent);
            eventTypes.add(EventType.MemberUpdatedEvent);
        } else {
            eventTypes.add(EventType.EndpointAddedEvent);
            eventTypes.add(EventType.EndpointRemovedEvent);
            eventTypes.add(EventType.EndpointUpdateEvent);
            eventTypes.add(EventType.MapZoomRequestEvent);
        }
        return eventTypes;
    }

    /**
     * Expects "latitude,longitude". With fewer than two comma-separated parts both values stay
     * null, and parts after the second are ignored. Parts are not trimmed. Note that LatLng takes
     * longitude first.
     */
    private LatLng getLocation(String location) {
        String latitude = null;
        String longitude = null;
        String[] latLong = location.split(",");
        if (latLong.length > 1) {
            latitude = latLong[0];
            longitude = latLong[1];
        }
        return new LatLng(longitude, latitude);
    }

    /**
     * Pads to width 3 with spaces, then turns every space into '0': "7" becomes "007" and "42"
     * becomes "042". Longer values keep their length, but any space inside them also becomes '0'.
     */
    private String padLeft(String s) {
        return String.format("%3s", s).replace(' ', '0');
    }

    // Escapes a value placed inside a single-quoted JavaScript string literal
    private String escapeJs(String s) {
        // Returns null for null input, which StringBuilder then appends as the text null inside
        // the quotes.
        if (s == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again. For example O'Neil becomes O\'Neil, and < becomes \x3C.
        return s.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\r", "\\r")
                .replace("\n", "\\n")
                .replace("<", "\\x3C");
    }

    /**
     * Holds both coordinates as the raw strings from the location text. isValid is true only when
     * both parts were present.
     */
    public static class LatLng {
        private final String mLongitude;
        private final String mLatitude;

        public LatLng(String lon, String lat) {
            mLongitude = lon;
            mLatitude = lat;
        }

        public String getLongitude() {
            return mLongitude;
        }

        public String getLatitude() {
            return mLatitude;
        }

        public boolean isValid() {
            return mLongitude != null && mLatitude != null;
        }
    }

    /**
     * Published to the page as window.app, so page script can call its public methods.
     */
    public class JavaApplication {
        public JavaApplication() {

        }

        /**
         * Called from page script with an endpoint name. The invite dialog opens on the UI thread,
         * owned by the primary stage when a PrimaryStageService is registered and with no owner
         * otherwise.
         */
        public void inviteToIncident(String epName) {
            UiRunner.run(() -> {
                PrimaryStageService stageService = ApplicationContext.get(PrimaryStageService.class);
                Stage stage = null;
                if (stageService != null) {
                    stage = stageService.getPrimaryStage();
                }
                LegacyMapInviteDialog dialog = new LegacyMapInviteDialog(stage, epName);
                dialog.show();
            });

        }
    }
}
