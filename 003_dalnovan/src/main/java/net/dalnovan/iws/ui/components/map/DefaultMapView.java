/*
 * Hosts a browser page showing a map inside a JavaFX AnchorPane and keeps that page in step with
 * workspace events. asyncPrepare opens the browser, which injects a Java bridge object as
 * window.java into loading frames. When the page signals through that bridge that it is ready,
 * onLoadReady pushes the initial state through DefaultMapJavaScriptBridge, whose scripts run on a
 * DefaultMapRunner thread: endpoints, incidents, messages, service URLs and location sharing.
 * After that, onEvent forwards each subscribed event to the page. A view built with an
 * IncidentContext is tied to one incident, which changes both the events it subscribes to and how
 * member and endpoint events are filtered.
 */
package net.dalnovan.iws.ui.components.map;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.browser.event.ConsoleMessageReceived;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.view.javafx.BrowserView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.TextMessage;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.application.application.IMapLogger;
import net.dalnovan.iws.application.application.MapLogger;
import net.dalnovan.iws.jxbrowser.ChromiumBrowserService;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws_desktop_context.backend.event.AudioMuteEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioReceivedEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioSelectedEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioTransmitEvent;
import net.dalnovan.iws_desktop_context.backend.event.EndpointAddedEvent;
import net.dalnovan.iws_desktop_context.backend.event.EndpointRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.EndpointUpdateEvent;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.IncidentAddedEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentColorChangeEvent;
import net.dalnovan.iws_desktop_context.backend.event.IncidentRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.LocationSharingEvent;
import net.dalnovan.iws_desktop_context.backend.event.MapGeoLocationChangedEvent;
import net.dalnovan.iws_desktop_context.backend.event.MapZoomRequestEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.MemberUpdatedEvent;
import net.dalnovan.iws_desktop_context.backend.event.TextMessageEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.extra.IncidentColor;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class DefaultMapView implements EventListener, MapView, DefaultMapJavaBridge.LoadListener {

    private static final IMapLogger MAP_LOGGER = MapLogger.getApplicationLogger();
    private static final Logger LOGGER = LogManager.getLogger(DefaultMapView.class);

    private final EdgeContext mEdgeContext;
    private final AnchorPane mBrowserHolder = new AnchorPane();
    private IncidentContext mIncidentContext;
    /**
     * Null for a workspace-wide map; otherwise the net id of the view's incident, used to filter
     * events.
     */
    private String mIncidentId = null;

    private DefaultMapJavaBridge mJavaBridge;
    private Browser mBrowser;
    private BrowserView mBrowserView;

    private DefaultMapRunner mMapRunner;
    private DefaultMapJavaScriptBridge mJavaScript;
    private MapLocationRunner mLocationRunner;
    private DebugBrowserHolder mDebugBrowser;
    /**
     * True once the initial state has been pushed for the current page load. It is reset when the
     * browser is opened or reloaded, so the next ready signal repeats the setup.
     */
    private boolean mInit;
    /**
     * Set by shutdown and checked at the end of onLoadReady, so a shutdown that lands during
     * initialisation is applied again afterwards.
     */
    private boolean mShutdown;

    private String mOriginalUrl;
    /**
     * URL of the browser currently open; a crash recreates the browser with it.
     */
    private String mLoadedUrl;

    DefaultMapView(IncidentContext context) {
        this(context.getWorkspaceContext().getEdgeContext());
        mIncidentContext = context;
        // Both fields are set after the delegating constructor has already registered this view as
        // a listener.
        mIncidentId = mIncidentContext.getIncident().getIncidentNetId();
    }

    DefaultMapView(EdgeContext edgeContext) {
        mEdgeContext = edgeContext;
        // Registration lasts until this view's incident is removed; for a workspace map no shown
        // code removes it.
        mEdgeContext.addEventLisntener(this);
    }

    @Override
    public void asyncPrepare(String url, MapView.OnPreparedListener listener) {
        mOriginalUrl = url;
        openBrowser(url);
        if (listener != null) {
            // The holder pane is handed over straight away, before the page has loaded;
            // openBrowser has already placed the browser view in it.
            listener.onPrepared(mBrowserHolder);
        }
    }

    @Override
    public void shutdown() {
        // The flag is set first so that an onLoadReady still pending on the UI thread also shuts
        // the view down.
        mShutdown = true;
        closeBrowser();
    }

    private void closeBrowser() {
        // Runners are stopped before the browser goes, so no more scripts or location polls are
        // issued against it.
        if (mMapRunner != null) {
            mMapRunner.stop();
        }
        if (mLocationRunner != null) {
            mLocationRunner.stop();
        }
        Browser browser = mBrowser;
        if (browser != null) {
            // Closing runs on a new thread so the caller, possibly the UI thread, does not wait
            // for the browser to close.
            new Thread(browser::close).start();
        }
        mBrowser = null;
    }

    private void openBrowser(String url) {
        // Closes any earlier browser first, which is the path taken when a crash recreates the
        // browser.
        closeBrowser();

        mInit = false;
        mLoadedUrl = url;
        ChromiumBrowserService browserService = ApplicationContext.get(ChromiumBrowserService.class);
        mBrowser = browserService.getEngine().newBrowser();
        mBrowserView = BrowserView.newInstance(mBrowser);
        mMapRunner = new DefaultMapRunner(mBrowser);
        mMapRunner.start();
        // The runner and script bridge are rebuilt for each browser, so scripts always target the
        // current instance.
        mJavaScript = new DefaultMapJavaScriptBridge(mMapRunner, mEdgeContext, mIncidentContext);
        // Each open creates a new bridge. onLoadReady compares against this instance, so a ready
        // signal from a replaced browser is ignored.
        mJavaBridge = new DefaultMapJavaBridge(this);

        // The callback runs as a frame starts loading. It sets window.java on the main frame and
        // on the loading frame, so page scripts in either can reach the Java bridge.
        mBrowser.set(InjectJsCallback.class, params -> {
            mBrowser.mainFrame().ifPresent(frame -> {
                JsObject window = (JsObject) frame.executeJavaScript("window");
                window.putProperty("java", mJavaBridge);
            });
            JsObject window = (JsObject) params.frame().executeJavaScript("window");
            window.putProperty("java", mJavaBridge);
            return InjectJsCallback.Response.proceed();
        });

        // Forward browser console messages to the map logger
        mBrowser.on(ConsoleMessageReceived.class, event -> MAP_LOGGER.log(event.consoleMessage().message()));

        // Loading starts only after the callbacks are installed, so the first frame already gets
        // the bridge.
        mBrowser.navigation().loadUrl(url);

        // Zero anchors on all sides make the browser view fill the holder pane.
        AnchorPane.setTopAnchor(mBrowserView, 0D);
        AnchorPane.setRightAnchor(mBrowserView, 0D);
        AnchorPane.setBottomAnchor(mBrowserView, 0D);
        AnchorPane.setLeftAnchor(mBrowserView, 0D);

        mBrowserHolder.getChildren().add(mBrowserView);
        // Hiding the holder also hides the native browser view.
        mBrowserView.visibleProperty().bind(mBrowserHolder.visibleProperty());
    }

    @Override
    public void onLoadReady(DefaultMapJavaBridge javaBridge) {
        // All setup runs on the UI thread, so the mInit check and update happen on a single
        // thread.
        UiRunner.run(() -> { // force on ui thread for safety

            // Runs once per load, and only for the current bridge; a repeated or stale ready
            // signal skips the setup.
            if (!mInit && javaBridge == mJavaBridge) {

                mInit = true;

                // get map info
                mJavaScript.getMapInfo();

                // setup our endpoint
                mJavaScript.setMyEndpoint(mEdgeContext.getOurEndpoint());

                // setup all other endpoints
                List<Endpoint> endpoints = mEdgeContext.getWorkspaceContext().getAllEndpoints();
                mJavaScript.initializeEndpoints(endpoints);

                // add incident markers
                List<Incident> incidents = mEdgeContext.getWorkspaceContext().getIncidents();
                if (mIncidentContext == null) {
                    for (Incident incident : incidents) {
                        mJavaScript.addIncident(incident, false);
                    }
                } else {
                    for (Incident incident : incidents) {
                        // Only the view's own incident gets radio controls. For example, if the
                        // view belongs to incident A and the list holds A and B, A is added with
                        // true and B with false.
                        boolean displayRadioControls = incident.getIncidentNetId().equals(mIncidentContext.getIncident().getIncidentNetId());
                        mJavaScript.addIncident(incident, displayRadioControls);
                    }
                }

                // populate previous messages and per incident info
                if (mIncidentContext != null) {
                    List<TextMessage> textMessages = mIncidentContext.getMessageManager().getTextMessages();
                    mJavaScript.sendTextMessages(textMessages);
                    IncidentColor incidentColor = mIncidentContext.getIncidentColor();
                    if (incidentColor != null) {
                        mJavaScript.sendIncidentColor(mIncidentId, incidentColor);
                    }
                }

                // give the big data endpoint to the ui
                Preferences preferences = ApplicationContext.get(Preferences.class);
                SystemArgs systemArgs = ApplicationContext.get(SystemArgs.class);
                // Big data URL precedence: a non-blank preference wins, then the edge context
                // override; if both are blank, no URL is sent.
                if (preferences != null && !StringUtils.isBlank(preferences.getDalnovanBigData())) {
                    mJavaScript.setDalnovanBigDataUrl(preferences.getDalnovanBigData());
                } else if (!StringUtils.isBlank(mEdgeContext.getEpswBigDataOverride())) { // epsw override
                    mJavaScript.setDalnovanBigDataUrl(mEdgeContext.getEpswBigDataOverride());
                }

                // pass on map mosquitto url if we have it
                String mqttUrl = null;
                // The system argument overrides the preference; if both are null, no rrm details
                // are sent.
                if (systemArgs.getMapMqttUrl() != null) {
                    mqttUrl = systemArgs.getMapMqttUrl();
                } else if (preferences != null && preferences.getMapMqttUrl() != null) {
                    mqttUrl = preferences.getMapMqttUrl();
                }
                if (mqttUrl != null) {
                    LOGGER.info("Using rrm.mqttUrl: " + mqttUrl);
                    // The page receives the URL under the key rrm.mqttUrl.
                    Map<String, String> rrmDetails = new HashMap<>();
                    rrmDetails.put("rrm.mqttUrl", mqttUrl);
                    mJavaScript.setRrmDetails(rrmDetails);
                }

                // start share location plumbing
                mJavaScript.getCurrentGeoLocation();
                // Any previous location runner is stopped before it is replaced, so a reload does
                // not leave two running.
                if (mLocationRunner != null) {
                    mLocationRunner.stop();
                }
                mLocationRunner = new MapLocationRunner(mJavaScript);
                mLocationRunner.start();
                mJavaScript.setShareLocation(mEdgeContext.isLocationSharing());
            }

            // if we need to shutdown make sure we do it during the right state
            if (mShutdown) {
                LOGGER.debug("Shutting down map between init");
                shutdown();
            }
        });
    }

    @Override
    public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
        switch (event.getEventType()) {
            case MapGeoLocationChangedEvent -> {
                MapGeoLocationChangedEvent geoEvent = (MapGeoLocationChangedEvent) event;
                mJavaScript.updateEndpoint(geoEvent.getEndpoint());
            }
            case MemberRemovedEvent -> {
                MemberRemovedEvent removedEvent = (MemberRemovedEvent) event;
                // StringUtils.equals treats nulls as values, so a null id on either side does not
                // throw.
                if (StringUtils.equals(removedEvent.getIncidentMember().getIncidentNetId(), mIncidentId)) {
                    mJavaScript.removeMember(removedEvent.getIncidentMember());
                }
            }
            case MemberUpdatedEvent -> {
                MemberUpdatedEvent memberUpdatedEvent = (MemberUpdatedEvent) event;
                if (memberUpdatedEvent.getIncidentMember().getIncidentNetId().equals(mIncidentId)) {
                    mJavaScript.updateMember(memberUpdatedEvent.getIncidentMember());
                }
            }
            case EndpointAddedEvent -> {
                // Endpoint changes are applied only on a workspace-wide map, although incident
                // views subscribe to them too.
                if (mIncidentId == null) {
                    mJavaScript.addEndpoint(((EndpointAddedEvent) event).getEndpoint());
                }
            }
            case EndpointRemovedEvent -> {
                if (mIncidentId == null) {
                    mJavaScript.removeEndpoint(((EndpointRemovedEvent) event).getEndpoint().getEndpointId());
                }
            }
            case EndpointUpdateEvent -> {
                if (mIncidentId == null) {
                    mJavaScript.updateEndpoint(((EndpointUpdateEvent) event).getEndpoint());
                }
            }
            case IncidentAddedEvent -> {
                IncidentAddedEvent incidentAddedEvent = (IncidentAddedEvent) event;
                mJavaScript.addIncident(incidentAddedEvent.getIncident(), false);
            }
            case IncidentRemovedEvent -> {
                IncidentRemovedEvent incidentRemovedEvent = (IncidentRemovedEvent) event;
                mJavaScript.removeIncident(incidentRemovedEvent.getIncident());
                if (StringUtils.equals(incidentRemovedEvent.getIncident().getIncidentNetId(), mIncidentId)) {
                    // When this view's own incident is removed, the view stops receiving events;
                    // the marker removal above still runs first.
                    mEdgeContext.removeEventListener(this);
                }
            }
            case MapZoomRequestEvent -> {
                MapZoomRequestEvent mapZoomRequestEvent = (MapZoomRequestEvent) event;
                // The zoom level used is always 9.
                mJavaScript.zoomToEP(mapZoomRequestEvent.getEndpointId(), 9);
            }
            // The debugger window is a JavaFX stage, so it is built on the UI thread.
            case BrowserDevToolsEvent -> UiRunner.run(this::showDebugStage);
            case BrowserReloadEvent -> {
                // Clearing mInit lets the setup run again when the reloaded page signals ready;
                // the bridge instance is unchanged, so the identity check still passes.
                mInit = false;
                mBrowser.navigation().reload();
            }
            case BrowserCrashEvent -> {
                LOGGER.debug("Recreating JxBrwoser instance for: " + mIncidentId);
                // Rebuilds the whole browser on the UI thread, with the URL it last loaded.
                UiRunner.run(() -> openBrowser(mLoadedUrl));
            }
            case AudioTransmitEvent -> {
                AudioTransmitEvent transmitEvent = (AudioTransmitEvent) event;
                mJavaScript.notifyAudioTx(transmitEvent);
            }
            case AudioSelectedEvent -> {
                AudioSelectedEvent audioSelectedEvent = (AudioSelectedEvent) event;
                mJavaScript.sendAudioSelectedEvent(audioSelectedEvent);
            }
            case AudioMuteEvent -> {
                AudioMuteEvent audioMuteEvent = (AudioMuteEvent) event;
                mJavaScript.sendAudioMuteEvent(audioMuteEvent);
            }
            case AudioReceivedEvent -> {
                AudioReceivedEvent audioReceivedEvent = (AudioReceivedEvent) event;
                mJavaScript.notifyAudioRx(audioReceivedEvent);
            }
            case TextMessageEvent -> {
                TextMessageEvent textMessageEvent = (TextMessageEvent) event;
                mJavaScript.sendTextMessage(textMessageEvent);
            }
            case IncidentColorChange -> {
                IncidentColorChangeEvent colorChange = (IncidentColorChangeEvent) event;
                mJavaScript.sendIncidentColor(colorChange.getIncidentNetId(), colorChange.getIncidentColor());
            }
            case LocationSharingEvent -> {
                LocationSharingEvent locationSharingEvent = (LocationSharingEvent) event;
                mJavaScript.setShareLocation(locationSharingEvent.isShared());
                // Turning sharing on also requests the current position straight away.
                if (locationSharingEvent.isShared()) {
                    mJavaScript.getCurrentGeoLocation();
                }
            }
            case LogoutEvent -> shutdown();
            default -> {
            }
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        // The list is built fresh on each call. Incident views add member events, and workspace
        // maps add zoom requests; every other type is shared by both.
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.MapGeoLocationChangedEvent);
        if (mIncidentContext != null) {
            eventTypes.add(EventType.MemberRemovedEvent);
            eventTypes.add(EventType.MemberUpdatedEvent);
        } else {
            eventTypes.add(EventType.MapZoomRequestEvent);
        }
        eventTypes.add(EventType.EndpointAddedEvent);
        eventTypes.add(EventType.EndpointRemovedEvent);
        eventTypes.add(EventType.EndpointUpdateEvent);
        eventTypes.add(EventType.AudioReceivedEvent);
        eventTypes.add(EventType.AudioTransmitEvent);
        eventTypes.add(EventType.AudioMuteEvent);
        eventTypes.add(EventType.AudioSelectedEvent);
        eventTypes.add(EventType.IncidentColorChange);
        eventTypes.add(EventType.IncidentAddedEvent);
        eventTypes.add(EventType.IncidentRemovedEvent);
        eventTypes.add(EventType.TextMessageEvent);
        eventTypes.add(EventType.LocationSharingEvent);
        eventTypes.add(EventType.BrowserDevToolsEvent);
        eventTypes.add(EventType.BrowserReloadEvent);
        eventTypes.add(EventType.BrowserCrashEvent);
        eventTypes.add(EventType.LogoutEvent);
        return eventTypes;
    }

    private void showDebugStage() {
        // At most one debugger window exists at a time; a later request just focuses it.
        if (mDebugBrowser == null) { // Create the debugger
            Stage stage = new Stage();
            ChromiumBrowserService browserService = ApplicationContext.get(ChromiumBrowserService.class);
            Browser browser = browserService.getEngine().newBrowser();
            mDebugBrowser = new DebugBrowserHolder(browser, stage);
            BrowserView view = BrowserView.newInstance(browser);
            Scene scene = new Scene(new BorderPane(view), 700, 500);
            stage.setScene(scene);
            stage.show();
            // The handler closes the debugger's browser and stage itself and consumes the event.
            // Clearing the holder means the next request builds a new window.
            stage.setOnCloseRequest(event -> {
                browser.close();
                stage.close();
                mDebugBrowser = null;
                event.consume();
            });
        } else { // Debugger already exists
            mDebugBrowser.getStage().requestFocus();
        }
        // On every request, including when the window is reused, the debugger navigates to the map
        // browser's remote debugging URL; if none is available, it keeps its current page.
        mBrowser.devTools().remoteDebuggingUrl().ifPresent(url -> mDebugBrowser.getBrowser().navigation().loadUrl(url));
    }

    /**
     * Keeps the debugger's browser and stage together, so the window can be refocused or pointed
     * at a new debugging URL.
     */
    private static class DebugBrowserHolder {
        private final Browser mBrowser;
        private final Stage mStage;

        public DebugBrowserHolder(Browser browser, Stage stage) {
            mBrowser = browser;
            mStage = stage;
        }

        public Browser getBrowser() {
            return mBrowser;
        }

        public Stage getStage() {
            return mStage;
        }
    }

}
