/*
 * Shows a map page inside an embedded Chromium browser in JavaFX and keeps it in step with
 * workspace events. Construction registers the view with the EdgeContext event bus. asyncPrepare
 * then builds the browser on a worker thread, exposes a DefaultMapJavaBridge (which takes this
 * view as its LoadListener) as window.java, and loads the URL. onLoadReady pushes the initial
 * endpoints, incidents, messages and preferences through DefaultMapJavaScriptBridge and starts a
 * MapLocationRunner. After that, onEvent forwards each subscribed event to the page. A view built
 * from an IncidentContext works in incident mode; one built from an EdgeContext alone covers the
 * whole workspace.
 */
package net.dalnovan.iws.ui.components.map;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.BrowserContextParams;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.PermissionStatus;
import com.teamdev.jxbrowser.chromium.PermissionType;
import com.teamdev.jxbrowser.chromium.events.ScriptContextAdapter;
import com.teamdev.jxbrowser.chromium.events.ScriptContextEvent;
import com.teamdev.jxbrowser.chromium.javafx.BrowserView;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.TextMessage;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.application.application.IMapLogger;
import net.dalnovan.iws.application.application.MapLogger;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws_desktop_context.backend.event.AudioGlobalLastTalker;
import net.dalnovan.iws_desktop_context.backend.event.AudioMuteEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioReceivedEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioSelectedEvent;
import net.dalnovan.iws_desktop_context.backend.event.AudioTransmitEvent;
import net.dalnovan.iws_desktop_context.backend.event.EndpointAddedEvent;
import net.dalnovan.iws_desktop_context.backend.event.EndpointRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.EndpointUpdateEvent;
import net.dalnovan.iws_desktop_context.backend.event.Event;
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
import net.dalnovan.iws_desktop_context.context.extra.Talker;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Acts as the Java side of one map: it listens for events, tracks page load readiness, and owns
 * the browser, the runners and the script bridge for its lifetime.
 */
class DefaultMapView implements EventListener, MapView, DefaultMapJavaBridge.LoadListener {
    private static final IMapLogger MAP_LOGGER = MapLogger.getApplicationLogger();
    private static final Logger LOGGER = LogManager.getLogger(DefaultMapView.class);

    /**
     * Shared by every map view, so all of them use one Chromium profile and data directory.
     */
    private static final BrowserContext BROWSER_CONTEXT;

    static {
        // Falls back to Chromium's default context when SystemArgs is not registered or gives no
        // user data directory; the class still loads in either case.
        SystemArgs systemArgs = ApplicationContext.get(SystemArgs.class);
        BrowserContext browserContext;
        if (systemArgs != null && systemArgs.getChromeUserDataDir() != null) {
            browserContext = new BrowserContext(new BrowserContextParams(systemArgs.getChromeUserDataDir()));
        } else {
            LOGGER.warn("[WARN] Unable to set Chromium data dir");
            browserContext = BrowserContext.defaultContext();
        }
        BROWSER_CONTEXT = browserContext;
    }

    private final EdgeContext mEdgeContext;
    /**
     * Stays null in workspace mode; onLoadReady and getNotifyTypes choose between the two modes by
     * this field.
     */
    private IncidentContext mIncidentContext;
    /**
     * Null in workspace mode, which is how onEvent decides whether to apply endpoint events and
     * whether member events match.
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
     * Makes the setup in onLoadReady run once per page load; a BrowserReloadEvent clears it so the
     * reloaded page is set up again.
     */
    private boolean mInit;
    /**
     * Records that shutdown was requested, so onLoadReady can repeat the shutdown if the page
     * finishes loading afterwards.
     */
    private boolean mShutdown;

    /**
     * The delegating constructor registers the listener first; the incident context and id are
     * assigned only after that call returns.
     */
    DefaultMapView(IncidentContext pIncidentContext) {
        this(pIncidentContext.getWorkspaceContext().getEdgeContext());
        mIncidentContext = pIncidentContext;
        mIncidentId = mIncidentContext.getIncident().getIncidentNetId();
    }

    DefaultMapView(EdgeContext pEdgeContext) {
        mEdgeContext = pEdgeContext;
        // Registration happens here, before asyncPrepare has created the browser or the script
        // bridge.
        mEdgeContext.addEventLisntener(this);
    }

    @Override
    public void asyncPrepare(String url, OnPreparedListener listener) {
        // The browser is built on a named worker thread, but the listener receives the view on the
        // UI thread through UiRunner; a null listener just skips that callback.
        new Thread(() -> {
            syncPrepare(url);
            if (listener != null) {
                UiRunner.run(()-> {
                    listener.onPrepared(mBrowserView);
                });
            }
        }, "asyncBrowserPrepare").start();
    }

    @Override
    public void shutdown() {
        // The flag is set first so that a later onLoadReady still sees the shutdown. The map
        // runner and browser are dereferenced directly, so syncPrepare must have run before this.
        mShutdown = true;
        mMapRunner.stop();
        mBrowser.dispose();
        // The location runner exists only after onLoadReady has run, so it may still be null here.
        if (mLocationRunner != null) {
            mLocationRunner.stop();
        }
    }

    private void syncPrepare(String url) {
        SystemArgs systemArgs = ApplicationContext.get(SystemArgs.class);
        // Unlike the static block, this assumes SystemArgs is registered; the browser weight comes
        // from it.
        mBrowser = new Browser(systemArgs.getBrowserWeight(), BROWSER_CONTEXT);
        mBrowserView = new BrowserView(mBrowser);

        // The runner is started before the script bridge is built because that bridge is given the
        // runner to execute its calls.
        mMapRunner = new DefaultMapRunner(mBrowser);
        mMapRunner.start();

        mJavaScript = new DefaultMapJavaScriptBridge(mMapRunner, mEdgeContext, mIncidentContext);
        mJavaBridge = new DefaultMapJavaBridge(this);

        // Runs for every new script context, such as after a reload or navigation, so each fresh
        // page gets the window.java bridge again.
        mBrowser.addScriptContextListener(new ScriptContextAdapter() {
            @Override
            public void onScriptContextCreated(ScriptContextEvent event) {
                Browser browser = event.getBrowser();
                JSValue window = browser.executeJavaScriptAndReturnValue("window");
                window.asObject().setProperty("java", mJavaBridge);
            }
        });
        // Browser console output goes to the map logger rather than the class logger.
        mBrowser.addConsoleListener(e -> {
            MAP_LOGGER.log(e.toString());
        });

        // Only geolocation requests are granted
        mBrowser.setPermissionHandler(p -> {
            PermissionStatus status = PermissionStatus.DENIED;
            if (p.getPermissionType().equals(PermissionType.GEOLOCATION)) {
                status = PermissionStatus.GRANTED;
            }
            return status;
        });

        // The URL is loaded last, after all listeners and the permission handler are installed, so
        // the first script context already gets the bridge.
        mBrowser.loadURL(url);
    }

    @Override
    public void onLoadReady() {
        if (!mInit) {
            mInit = true;
            // Our own endpoint is sent before the endpoint list, then incidents, so the page knows
            // which marker is local.
            mJavaScript.setMyEndpoint(mEdgeContext.getOurEndpoint());

            List<Endpoint> endpoints = mEdgeContext.getWorkspaceContext().getAllEndpoints();
            mJavaScript.initializeEndpoints(endpoints);

            List<Incident> incidents = mEdgeContext.getWorkspaceContext().getIncidents();
            // In workspace mode no incident gets radio controls.
            if (mIncidentContext == null) {
                for (Incident incident: incidents) {
                    mJavaScript.addIncident(incident, false);
                }
            } else {
                for (Incident incident: incidents) {
                    // Only the incident whose net id matches this view's incident shows radio
                    // controls; for example, with three incidents exactly one gets true.
                    boolean displayRadioControls = incident.getIncidentNetId()
                            .equals(mIncidentContext.getIncident().getIncidentNetId());
                    mJavaScript.addIncident(incident, displayRadioControls);
                }

                // Text messages and the incident colour are sent only in incident mode; a missing
                // colour is skipped.
                List<TextMessage> textMessages = mIncidentContext.getMessageManager().getTextMessages();
                mJavaScript.sendTextMessages(textMessages);

                IncidentColor incidentColor = mIncidentContext.getIncidentColor();
                if (incidentColor != null) {
                    mJavaScript.sendIncidentColor(mIncidentId, incidentColor);
                }
            }

            // A blank or missing big-data override leaves the page's own URL in place.
            Preferences preferences = ApplicationContext.get(Preferences.class);
            if (preferences != null) {
                String bigDataOverride = preferences.getDalnovanBigData();
                if (!StringUtils.isBlank(bigDataOverride)) {
                    mJavaScript.setDalnovanBigDataUrl(bigDataOverride);
                }
            }

            // A position is requested right away, and any runner from an earlier load is stopped
            // first so a reload never leaves two runners polling.
            mJavaScript.getCurrentGeoLocation();
            if (mLocationRunner != null) {
                mLocationRunner.stop();
            }
            mLocationRunner = new MapLocationRunner(mJavaScript);
            mLocationRunner.start();

            mJavaScript.setShareLocation(mEdgeContext.isLocationSharing());
        }

        // Checked on every call, even when setup was skipped, so a shutdown that arrived during
        // loading takes effect once the page is ready.
        if (mShutdown) {
            LOGGER.debug("Shutting down map between init");
            shutdown();
        }
    }


    @Override
    public void onEvent(Event event) {
        // Only types listed in getNotifyTypes are expected here; any other type passes through the
        // switch with no effect.
        switch (event.getEventType()) {
            case MapGeoLocationChangedEvent:
                MapGeoLocationChangedEvent geoEvent = (MapGeoLocationChangedEvent) event;
                mJavaScript.updateEndpoint(geoEvent.getEndpoint());
                break;
            case MemberRemovedEvent:
                MemberRemovedEvent removedEvent = (MemberRemovedEvent) event;
                // StringUtils.equals also accepts null ids, so in workspace mode (id null) a
                // member with a null net id would still match.
                if (StringUtils.equals(removedEvent.getIncidentMember().getIncidentNetId(), mIncidentId)) {
                    mJavaScript.removeMember(removedEvent.getIncidentMember());
                }
                break;
            case MemberUpdatedEvent:
                MemberUpdatedEvent memberUpdatedEvent = (MemberUpdatedEvent) event;
                // Member updates apply only to members of this view's incident.
                if (memberUpdatedEvent.getIncidentMember().getIncidentNetId().equals(mIncidentId)) {
                    mJavaScript.updateMember(memberUpdatedEvent.getIncidentMember());
                }
                break;
            case EndpointAddedEvent:
                // Endpoint events are subscribed in both modes but applied only in workspace mode,
                // where mIncidentId is null.
                if (mIncidentId == null) {
                    mJavaScript.addEndpoint(((EndpointAddedEvent) event).getEndpoint());
                }
                break;
            case EndpointRemovedEvent:
                if (mIncidentId == null) {
                    mJavaScript.removeEndpoint(((EndpointRemovedEvent) event).
                            getEndpoint().getEndpointId());
                }
                break;
            case EndpointUpdateEvent:
                if (mIncidentId == null) {
                    mJavaScript.updateEndpoint(((EndpointUpdateEvent) event).getEndpoint());
                }
                break;
            case IncidentAddedEvent:
                IncidentAddedEvent incidentAddedEvent = (IncidentAddedEvent) event;
                // Incidents added at runtime never get radio controls, even if one matches this
                // view's incident.
                mJavaScript.addIncident(incidentAddedEvent.getIncident(), false);
                break;
            case IncidentRemovedEvent:
                IncidentRemovedEvent incidentRemovedEvent = (IncidentRemovedEvent) event;
                mJavaScript.removeIncident(incidentRemovedEvent.getIncident());
                // When this view's own incident is removed, the view unsubscribes and gets no
                // further events, but the browser is not disposed here.
                if (StringUtils.equals(incidentRemovedEvent.getIncident().getIncidentNetId(), mIncidentId)) {
                    mEdgeContext.removeEventListener(this);
                }
                break;
            case MapZoomRequestEvent:
                MapZoomRequestEvent mapZoomRequestEvent = (MapZoomRequestEvent) event;
                // Zooms to the endpoint at a fixed level of 9.
                mJavaScript.zoomToEP(mapZoomRequestEvent.getEndpointId(), 9);
                break;
            case BrowserDevToolsEvent:
                // Opening dev tools creates JavaFX windows, so it is handed to the UI thread.
                UiRunner.run(this::showDebugStage);
                break;
            case BrowserReloadEvent:
                // Clearing the flag makes the onLoadReady call after the reload run the full setup
                // again.
                mInit = false;
                mBrowser.reload();
                break;
            case AudioTransmitEvent:
                AudioTransmitEvent transmitEvent = (AudioTransmitEvent) event;
                // A local transmission is reported with our own endpoint id, paired with the
                // incident and type from the event.
                Talker talker = new Talker(mEdgeContext.getEndpointId(),
                        transmitEvent.getIncidentNetId(),
                        transmitEvent.getType());
                mJavaScript.sendAudioTransmission(talker);
                break;
            case AudioGlobalLastTalker:
                AudioGlobalLastTalker globalLastTalker = (AudioGlobalLastTalker) event;
                mJavaScript.sendAudioTransmission(globalLastTalker.getLastTalker());
                break;
            case AudioSelectedEvent:
                AudioSelectedEvent audioSelectedEvent = (AudioSelectedEvent) event;
                mJavaScript.sendAudioSelectedEvent(audioSelectedEvent);
                break;
            case AudioMuteEvent:
                AudioMuteEvent audioMuteEvent = (AudioMuteEvent) event;
                mJavaScript.sendAudioMuteEvent(audioMuteEvent);
                break;
            case AudioReceivedEvent:
                AudioReceivedEvent audioReceivedEvent = (AudioReceivedEvent) event;
                mJavaScript.sendAudioReceivedEvent(audioReceivedEvent);
                break;
            case TextMessageEvent:
                TextMessageEvent textMessageEvent = (TextMessageEvent) event;
                mJavaScript.sendTextMessage(textMessageEvent);
                break;
            case IncidentColorChange:
                IncidentColorChangeEvent colorChange = (IncidentColorChangeEvent) event;
                mJavaScript.sendIncidentColor(colorChange.getIncidentNetId(), colorChange.getIncidentColor());
                break;
            case LocationSharingEvent:
                LocationSharingEvent locationSharingEvent = (LocationSharingEvent) event;
                mJavaScript.setShareLocation(locationSharingEvent.isShared());
                // When sharing is switched on, a position is requested at once instead of waiting
                // for the location runner.
                if (locationSharingEvent.isShared()) {
                    mJavaScript.getCurrentGeoLocation();
                }
                break;
            case LogoutEvent:
                // Logging out tears down the browser and runners the same way as an explicit
                // shutdown.
                shutdown();
                break;
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        // Built fresh on each call. Incident mode subscribes to member events, 19 types in all;
        // workspace mode subscribes to zoom requests instead, 18 types in all.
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
        eventTypes.add(EventType.AudioGlobalLastTalker);
        eventTypes.add(EventType.IncidentColorChange);
        eventTypes.add(EventType.IncidentAddedEvent);
        eventTypes.add(EventType.IncidentRemovedEvent);
        eventTypes.add(EventType.TextMessageEvent);
        eventTypes.add(EventType.LocationSharingEvent);
        eventTypes.add(EventType.BrowserDevToolsEvent);
        eventTypes.add(EventType.BrowserReloadEvent);
        eventTypes.add(EventType.LogoutEvent);
        return eventTypes;
    }

    /**
     * Keeps one dev tools window per view: the first call creates it, later calls focus it, and
     * each call points it at the map browser's remote debugging URL.
     */
    private void showDebugStage() {

        if (mDebugBrowser == null) {
            Stage stage = new Stage();
            // The debug browser uses the default context rather than the shared map context.
            Browser browser = new Browser();
            mDebugBrowser =  new DebugBrowserHolder(browser, stage);

            BrowserView view = new BrowserView(browser);
            Scene scene = new Scene(new BorderPane(view), 700, 500);
            stage.setScene(scene);
            stage.show();
            // The handler disposes the debug browser and closes the stage itself, then consumes
            // the event; clearing the holder lets the next request open a new window.
            stage.setOnCloseRequest(event -> {
                browser.dispose();
                stage.close();
                mDebugBrowser = null;
                event.consume();
            });
        } else {
            mDebugBrowser.getStage().requestFocus();
        }

        // The URL is loaded on reuse as well, so focusing an existing window also reloads the
        // debugger.
        String url = mBrowser.getRemoteDebuggingURL();
        mDebugBrowser.getBrowser().loadURL(url);
    }

    /**
     * Pairs the debug browser with its stage so that refocusing and reloading can reach both
     * through one field.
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
