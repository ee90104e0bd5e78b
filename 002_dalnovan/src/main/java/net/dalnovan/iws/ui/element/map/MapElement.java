/*
 * Hosts a map web page in an embedded JxBrowser view inside a JavaFX anchor pane and keeps it
 * supplied with collaboration, presence, text, audio and organization data from the client
 * session. loadMap builds a fresh browser, a script queue and two bridges: NetworkMapBridge is
 * placed on the page as window.java so the page can call back, and MapBridge is built on the
 * script queue whose commands runCommand executes in the main frame. Nothing is pushed until the
 * page calls onMapLoaded with the current NetworkMapBridge, which sets the active flag and sends
 * the initial state; many event handlers return early while active is false. A null collaboration
 * id selects the network map, which diffs all incidents and polls geolocation, while a non-null id
 * shows one collaboration with its TX and ICOM audio state. notifyRefresh tears the browser and
 * helpers down and unregisters from the application context.
 */
package net.dalnovan.iws.ui.element.map;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.browser.event.ConsoleMessageReceived;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.view.javafx.BrowserView;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import net.dalnovan.client.pjsipwrapper.event.CallMutedEvent;
import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.QueueRunner;
import net.dalnovan.eii.client.ResetTimer;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Datagram;
import net.dalnovan.eii.client.data.Identity;
import net.dalnovan.eii.client.data.Media;
import net.dalnovan.eii.client.data.Member;
import net.dalnovan.eii.client.data.MemberState;
import net.dalnovan.eii.client.data.Organization;
import net.dalnovan.eii.client.data.Presence;
import net.dalnovan.eii.client.data.PresenceContext;
import net.dalnovan.eii.client.data.PushAction;
import net.dalnovan.eii.client.data.PushCategory;
import net.dalnovan.eii.client.data.PushNotification;
import net.dalnovan.eii.client.event.GetEntityEvent;
import net.dalnovan.eii.client.event.GetIdentityEvent;
import net.dalnovan.eii.client.event.GetOrganizationEvent;
import net.dalnovan.eii.client.event.GetPresenceEvent;
import net.dalnovan.eii.client.event.PushNotificationEvent;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationMediaEvent;
import net.dalnovan.eii.client.event.collaboration.GetCollaborationMembersEvent;
import net.dalnovan.eii.client.event.collaboration.GetMyCollaborationsEvent;
import net.dalnovan.eii.client.event.login.ClientAuthUpdatedEvent;
import net.dalnovan.eii.client.event.media.GetDatagramsEvent;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.eii.client.http.rest.data.EntityResponse;
import net.dalnovan.iws.core.AppConfig;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.app.CallController;
import net.dalnovan.iws.connection.ConnectionState;
import net.dalnovan.iws.connection.ConnectionStateEvent;
import net.dalnovan.iws.eventlog.MapLog;
import net.dalnovan.iws.eventlog.MapLogger;
import net.dalnovan.iws.events.AppQuittingEvent;
import net.dalnovan.iws.events.AudioMuteChangedEvent;
import net.dalnovan.iws.events.AudioReceivedEvent;
import net.dalnovan.iws.events.AudioSelectedEvent;
import net.dalnovan.iws.core.events.BrowserEngineCrashEvent;
import net.dalnovan.iws.core.events.BrowserReloadEvent;
import net.dalnovan.iws.events.CallVolumeEvent;
import net.dalnovan.iws.events.ColorChangeEvent;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.iws.core.events.RefreshMapDataEvent;
import net.dalnovan.iws.core.events.ShareLocationEvent;
import net.dalnovan.iws.core.events.ShowDevToolsEvent;
import net.dalnovan.iws.events.ZoomToEndpointEvent;
import net.dalnovan.iws.preferences.PreferenceStore;
import net.dalnovan.iws.storage.RgbColor;
import net.dalnovan.iws.jxbrowser.JxBrowserEngineService;
import net.dalnovan.iws.ui.FxUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class MapElement implements MapHost, MapEventListener {
    private static final MapLog mapLog = MapLogger.getInstance();
    private static final Logger LOGGER = LogManager.getLogger(MapElement.class);
    private final String collaborationId;
    private final ApplicationContext appContext = ApplicationContext.getInstance();
    private final AnchorPane root = new AnchorPane();
    /**
     * Latest presence with a geolocation per entity uuid, kept so onGetEntity can send an endpoint
     * whose entity arrives after its position; entries are only added or replaced, never removed
     * or cleared on reload.
     */
    private final Map<String, Presence> presences = new HashMap<>();

    /**
     * Collaboration uuids already added to the network map; refreshCollaborations diffs the
     * current list against it to find incidents to add and remove.
     */
    private final Set<String> knownCollaborationIds = ConcurrentHashMap.newKeySet();

    /**
     * Replaced on every loadMap; onMapLoaded compares the bridge it receives against this field by
     * identity, so callbacks from a previous browser are ignored.
     */
    private volatile NetworkMapBridge networkBridge;
    private volatile MapBridge mapBridge;
    private String initialUrl;
    private String currentUrl;
    private Browser browser;
    private BrowserView browserView;
    /**
     * Started in loadMap and stopped in destroy; each queued ScriptCommand is executed by
     * runCommand.
     */
    private QueueRunner<ScriptCommand> scriptQueue;
    private GeoLocationPoller geoLocationPoller;
    /**
     * Non-null only while the view is visible and no teardown was requested; created and dropped
     * by updateRefreshTimer.
     */
    private ResetTimer refreshTimer;
    private BrowserStage devToolsStage;
    /**
     * True from the first accepted onMapLoaded until resetState; it keeps data from being pushed
     * into a page that has not finished loading.
     */
    private volatile boolean active;
    /**
     * Set by notifyRefresh and never cleared, so it stops the refresh timer from being started
     * again and makes a later onMapLoaded tear the map down once more.
     */
    private boolean destroyRequested;
    /**
     * Create timestamp of the last text message sent to the page; sendTextMessages sends only
     * datagrams after it, and resetState clears it so a reloaded page gets the whole history.
     */
    private Long lastTextTimestamp;
    /**
     * TX and ICOM audio media of this collaboration, looked up in onMapLoaded and used to tell the
     * two channels apart in audio, mute and volume events; both stay null on the network map.
     */
    private Media txMedia;
    private Media icomMedia;
    /**
     * Wall-clock time of the last presence refresh; updateRefreshTimer uses it to skip an
     * immediate refresh when one happened less than a minute ago.
     */
    private volatile long lastRefreshMillis = 0L;

    /**
     * Collaboration map; the id is also sliced from character 14 to 22 for console log tags, so it
     * must be at least 22 characters long.
     */
    MapElement(String collaborationId) {
        this.collaborationId = collaborationId;
    }

    /**
     * Network map with no collaboration: it lists all incidents and polls the browser's
     * geolocation.
     */
    MapElement() {
        this.collaborationId = null;
    }

    @Override
    public final void notifyNodeReady(String mapUrl, NodeReadyListener onReady) {
        // Registration happens before the page loads; handlers that need the page still return
        // until onMapLoaded sets active.
        appContext.register(this);
        this.initialUrl = mapUrl;

        loadMap(mapUrl);

        // The root pane is handed out at once, with the browser view already its child, while the
        // page may still be loading.
        if (onReady != null) {
            onReady.onPrepared(root);
        }
    }

    @Override
    public final void notifyRefresh() {
        // Set before destroy so that a page which finishes loading afterwards sees it in
        // onMapLoaded and shuts down again, and so updateRefreshTimer will not start a new timer.
        destroyRequested = true;
        // stop listening for events
        appContext.unregister(this);
        destroy();
    }

    /**
     * Stops the script queue, refresh timer and geolocation poller and closes the browser; it runs
     * both on teardown and at the start of every loadMap, so each step tolerates fields that are
     * still null. Only the timer and browser fields are cleared, the queue and poller references
     * stay.
     */
    private void destroy() {
        if (scriptQueue != null) {
            scriptQueue.stop();
        }

        if(refreshTimer != null) {
            refreshTimer.stop();
            refreshTimer = null;
        }

        if (geoLocationPoller != null) {
            geoLocationPoller.stop();
        }

        if (browser != null) {
            Browser oldBrowser = browser; // keep reference
            // The close runs on its own thread so the caller does not wait for it; the captured
            // reference keeps the old browser reachable after the field is set to null below.
            new Thread(oldBrowser::close).start();
        }

        browser = null;
    }

    /**
     * Drops the page-bound state so that onMapLoaded accepts the next page as new and sends
     * everything again.
     */
    private void resetState() {
        this.active = false;
        this.lastTextTimestamp = null;
        // Cleared so the next page gets all current incidents.
        this.knownCollaborationIds.clear();
    }

    /**
     * Reloads the same page in the existing browser, unlike loadMap which builds a new one; the
     * bridges stay the same, so the page's next onMapLoaded passes the identity check once active
     * has been reset.
     */
    private void reloadMap() {
        // no javascript callbacks will be handled until onMapLoaded(...) is called again
        resetState();

        // clear caches
        appContext.getClientSession().getIdentityManager().invalidateEntities();

        // trigger reload in place
        browser.navigation().reload();
    }

    /**
     * Keeps a 60 second presence refresh timer alive only while the map is visible. Becoming
     * visible creates and starts the timer once and refreshes right away if the last refresh is at
     * least a minute old: shown again 90 s after the last tick it refreshes now, after 20 s it
     * leaves it to the timer. Becoming hidden, or any call after notifyRefresh, stops and drops
     * the timer.
     */
    private void updateRefreshTimer(boolean visible) {
        if (!Platform.isFxApplicationThread())
            LOGGER.warn("Enabling [{}] map presence timer on non-ui thread", visible);

        if (visible && !destroyRequested) {
            if(refreshTimer == null) {
                LOGGER.debug("Enabling map update timer on: " + collaborationId);

                // The task does nothing while the browser is missing or closed; a tick that
                // refreshes records lastRefreshMillis for the elapsed check below.
                refreshTimer = new ResetTimer(60, TimeUnit.SECONDS, "DefaultMapView",() -> {
                    if(browser != null && !browser.isClosed()) {
                        networkBridge.refreshPresence();
                        lastRefreshMillis = System.currentTimeMillis();
                    }
                });

                refreshTimer.start();

                if((System.currentTimeMillis() - lastRefreshMillis) >= TimeUnit.MINUTES.toMillis(1)) {
                    networkBridge.refreshPresence();
                    lastRefreshMillis = System.currentTimeMillis();
                }
            }
        } else {
            if(refreshTimer != null) {
                LOGGER.debug("Disabling map update timer on: " + collaborationId);
                refreshTimer.stop();
                refreshTimer = null;
            }
        }
    }

    /**
     * Builds a complete new map instance: the old browser and helpers are torn down, then a new
     * browser, view, script queue and pair of bridges are created, the JavaScript bridge is
     * injected and the URL is loaded. It is called from notifyNodeReady, after an engine crash
     * with currentUrl, and when organization metadata supplies a different map URL; the page is
     * not fed until it calls onMapLoaded.
     */
    private void loadMap(final String mapUrl) {
        // reset everything, mark the start of a new map instance
        destroy();
        resetState();

        // kill all previous nodes
        root.getChildren().clear();

        // A new queue per instance, since destroy stopped the previous one; the MapBridge created
        // below writes into it and runCommand drains it.
        scriptQueue = new QueueRunner<>("DefaultMapRunner", 5000, this::runCommand);
        scriptQueue.start();

        browser = appContext.getBrowserEngine().getBrowserEngine().newBrowser();
        browserView = BrowserView.newInstance(browser);
        browserView.dragAndDrop().disable();

        mapBridge = new MapBridge(scriptQueue);
        // a new instance per browser, onMapLoaded only accepts the current one
        networkBridge = new NetworkMapBridge(this, collaborationId);

        // InjectJsCallback runs before page scripts in each frame, so window.java exists by the
        // time the map's scripts call back into NetworkMapBridge.
        browser.set(InjectJsCallback.class, params -> {
            // expose the bridge as window.java on the main frame
            browser.mainFrame().ifPresent(f -> {
                JsObject win = (JsObject) f.executeJavaScript("window");
                win.putProperty("java", networkBridge);
            });

            // and on the frame being loaded
            JsObject win = (JsObject) params.frame().executeJavaScript("window");
            win.putProperty("java", networkBridge);

            return InjectJsCallback.Response.proceed();
        });

        browser.on(ConsoleMessageReceived.class, event -> {
            mapLog.log("{} {}:{} - {}",
                    (collaborationId != null) ? collaborationId.substring(14, 22) : "network",
                    event.consoleMessage().source().substring(event.consoleMessage().source().lastIndexOf("/") + 1),
                    event.consoleMessage().lineNumber(),
                    event.consoleMessage().message()
                    );
        });

        // currentUrl is what onBrowserEngineCrash reloads and what applyOrganizationMetadata
        // compares an organization map URL against.
        currentUrl = mapUrl;
        browser.navigation().loadUrl(mapUrl);

        // leave no gaps
        AnchorPane.setTopAnchor(browserView, 0d);
        AnchorPane.setRightAnchor(browserView, 0d);
        AnchorPane.setBottomAnchor(browserView, 0d);
        AnchorPane.setLeftAnchor(browserView, 0d);

        root.getChildren().add(browserView);

        // view follows the visibility of the root
        browserView.visibleProperty().bind(root.visibleProperty());
        // start ticks from now
        lastRefreshMillis = System.currentTimeMillis();

        // only tick when visible
        root.visibleProperty().addListener((obs, oldVal, newVal) -> {
            updateRefreshTimer(newVal);
        });

        // Because lastRefreshMillis was set just above, this first call starts the timer when the
        // pane is visible but the elapsed check sees less than a minute and skips the immediate
        // refresh.
        updateRefreshTimer(root.isVisible());
    }

    /**
     * Runs one queued script in the main frame of the current browser; blank scripts and a closed
     * browser are skipped, and a missing main frame drops the command. With a callback the result
     * is cast to JsObject and handed over, and callback errors are logged on their own; a result
     * that fails the cast, or a script error, is logged by the outer catch.
     */
    private void runCommand(ScriptCommand cmd) {
        if (browser.isClosed() || StringUtils.isBlank(cmd.getScript())) {
            return;
        }

        if(LOGGER.isTraceEnabled()) {
            // Scripts shorter than 500 characters are logged whole, longer ones cut to their first
            // 400.
            LOGGER.trace("Executing: " + ( (cmd.getScript().length() < 500 ) ? cmd.getScript() : cmd.getScript().substring(0, 400) ));
        }

        // need to handle the map not loading yet and any javascript failures
        try {
            if (cmd.getCallback() != null) {
                browser.mainFrame().ifPresent(frame -> {
                    JsObject obj = (JsObject) frame.executeJavaScript(cmd.getScript());

                    try {
                        cmd.getCallback().onReturn(obj);
                    } catch (Exception e) {
                        LOGGER.error("Error on map return value", e);
                    }
                });

                return;
            }

            browser.mainFrame().ifPresent(frame -> frame.executeJavaScript(cmd.getScript()));
        } catch (Exception e) {
            if(LOGGER.isErrorEnabled())
                LOGGER.error("Unable to run map command: " + cmd.getScript(), e);
        }
    }

    /**
     * Method invoked by network maps, or local maps
     *
     * @param map should match what's in {@link #networkBridge}
     */
    @Override
    public final void onMapLoaded(NetworkMapBridge map) {
        // The work is moved to the FX thread; only the first call with the current bridge while
        // inactive is acted on, so repeated load callbacks and callbacks from a replaced browser
        // do nothing beyond the teardown check.
        FxUtils.runLater(() -> {
            // js can fire multiple callbacks for a window.load
            if (!active && map == networkBridge) {
                // Set before the pushes below because refreshCollaborations and
                // sendCollaborationSummaries return early while it is false.
                active = true;

                if (collaborationId != null) {
                    txMedia = appContext.getClientSession().getCollaborationsManager().getTxMedia(collaborationId);
                    icomMedia = appContext.getClientSession().getCollaborationsManager().getIcomMedia(collaborationId);
                }

                // request this information immediately
                mapBridge.requestMapInfo();
                applyIdentity();
                // need to init the map view at startup time
                refreshCollaborations();
                sendTextMessages();
                sendCollaborationColor();

                final PreferenceStore userPrefs = appContext.getSettings();
                // A non-blank home path from the user preferences overrides the page's big data
                // URL.
                final String bigData = userPrefs.getHomePath();

                if (!StringUtils.isBlank(bigData)) {
                    LOGGER.info("Overriding map big data url: " + bigData);
                    mapBridge.setBigDataUrl(bigData);
                }

                // Only the network map asks for and keeps polling the browser's geolocation;
                // destroy stops the poller.
                if (collaborationId == null) {
                    // ask the browser to provide the first location immediately
                    mapBridge.requestGeoLocation();
                    geoLocationPoller = new GeoLocationPoller(mapBridge);
                    geoLocationPoller.start();
                }

                // enable/disable location sharing (based on settings)
                mapBridge.shareLocation(appContext.isLocationEnabled());

                // Initial volumes for ICOM and TX are read asynchronously and null results are
                // skipped; later changes arrive through onCallVolumeChanged.
                if (icomMedia != null) {
                    // set value
                    ((CallController) appContext.getAppServices()).getVolume(icomMedia.getUri())
                            .subscribe(v -> {
                                if (v != null) {
                                    mapBridge.requestTxIcomVolume("ICOM", v);
                                }
                            });
                }

                if (txMedia != null) {
                    ((CallController) appContext.getAppServices()).getVolume(txMedia.getUri())
                            .subscribe(v -> {
                                if (v != null) {
                                    mapBridge.requestTxIcomVolume("TX", v);
                                }
                            });
                }

                // applyOrganizationMetadata may call loadMap when the organization supplies a
                // different valid map URL, in which case active is false again and
                // sendCollaborationSummaries returns without sending.
                applyAccessToken();
                applyOrganizationMetadata();
                sendCollaborationSummaries();
            }

            // Checked after initialisation so a teardown requested while the page loaded is
            // finished here; notifyRefresh then runs destroy a second time.
            if (destroyRequested) {
                LOGGER.debug("Shutting down map between init");
                notifyRefresh();
            }
        });
    }

    /**
     * Pushes organization metadata to the page as RRM settings and may switch the map to an
     * organization-supplied URL. A copy of the metadata has rrm.mqttUrl replaced by the log path
     * override, and RRM details are sent when the organization has an MQTT broker configuration or
     * such an override exists. The call manager's map URL equal to currentUrl stops there, one
     * failing isMapHostUrl is logged and ignored, and any other rebuilds the browser through
     * loadMap.
     */
    private void applyOrganizationMetadata() {
        Organization org = appContext.getClientSession().getOrganizationManager().getMine(DeliveryType.WEB_SOCKETS);

        if (org == null || org.getMetaData() == null) {
            return;
        }

        // work on a copy of the metadata
        Map<String, String> metaData = new HashMap<>(org.getMetaData());

        PreferenceStore userPrefs = appContext.getSettings();
        AppConfig appConfig = appContext.getConfig();
        String logsPath = null;

        // The app config override wins over the user preference; with neither, the organization's
        // own rrm.mqttUrl value is left as it is.
        if (appConfig.getLogDirOverride() != null) {
            logsPath = appConfig.getLogDirOverride();
        } else if (userPrefs.getLogPath() != null) {
            logsPath = userPrefs.getLogPath();
        }

        if (logsPath != null) {
            LOGGER.info("Overriding maps rrm.mqttUrl: " + logsPath);
            metaData.put("rrm.mqttUrl", logsPath);
        }

        if (mapBridge != null) {

            if (org.getMqttBrokerConfig().isPresent() || logsPath != null) {
                LOGGER.info("Setting RRM configuration based on organization metadata");
                mapBridge.setRrmDetails(metaData);
            }
        }

        // check before we refresh the map if it's changed
        final String mapUrl = appContext.getCallManager().getMapUrl();

        // might be the same url still
        if (mapUrl.equals(currentUrl)) {
            return;
        }

        if (!isMapHostUrl(mapUrl) || !mapUrl.endsWith("/gmaplayer.html")) {
            LOGGER.warn("Organization metadata supplied map url that did not pass loading check: " + mapUrl);
            return;
        }

        LOGGER.info("Override map url: " + mapUrl);
        loadMap(mapUrl);
    }

    private static boolean isMapHostUrl(String url) {
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            String path = uri.getPath();

            if (host == null || path == null) {
                return false;
            }

            host = host.toLowerCase(Locale.ROOT);
            return (host.equals("maphost.example") || host.endsWith(".maphost.example"))
                    && path.endsWith("/gmaplayer.html");
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Sends the current access token to the page at load and again on every
     * ClientAuthUpdatedEvent; onAuthUpdate does not check active, so the token script may be
     * queued before the page has loaded. mapBridge is null only before the first loadMap.
     */
    private void applyAccessToken() {
        if (mapBridge == null) {
            return; // not ready
        }

        String token = appContext.getClientSession().getClientAuth().getToken().getAccessToken();
        mapBridge.setAuthToken(token);
    }

    @Override
    public final boolean isActive() {
        return active;
    }

    /**
     * Sends the local user's identity as the page's own endpoint; when the entity is not cached
     * yet it returns, and onIdentity calls it again once an identity event for the local uuid
     * arrives.
     */
    private void applyIdentity() {
        final String localId = appContext.getWorldUuid2();
        EntityResponse local = appContext.getClientSession().getIdentityManager().getEntity(localId);

        // this may arrive before the map loads
        if (local == null || mapBridge == null) {
            return;
        }

        // marker for the local user
        local.getIdentity().ifPresent(id -> mapBridge.sendMyEndpoint(id));
    }

    /**
     * On a collaboration map an endpoint is flagged by whether the entity is in that
     * collaboration's member list; the network map treats every endpoint as a member.
     */
    private void updateEndpoint(EntityResponse entity, Presence presence) {
        boolean isMember = true; // assume member unless proven otherwise

        if (collaborationId != null) {
            List<Member> members = appContext.getClientSession().getCollaborationsManager()
                    .getCollaborationMembers(collaborationId).get();

            isMember = Member.contains(members, entity.getUuid());
        }

        mapBridge.sendEndpointUpdate(entity, presence, isMember);
    }

    /**
     * Network map: diffs the user's collaborations against knownCollaborationIds, adding new
     * incidents with their media and removing those no longer listed; with known {A,B} and current
     * {B,C}, C is added, A removed and B untouched. Collaboration map: sends only its own
     * collaboration with the ICOM flag, then the TX and ICOM hold state and which channel is the
     * active media.
     */
    private void refreshCollaborations() {
        // map not loaded yet
        if (!active) {
            return;
        }

        List<Collaboration> collabs = appContext.getClientSession().getCollaborationsManager()
                .getMyCollaborations(DeliveryType.WEB_SOCKETS);

        if (collaborationId == null) {
            if (mapBridge == null) {
                return;
            }

            // add incidents that do not exist yet, and remove old ones
            List<Collaboration> newItems = new ArrayList<>();

            // The id is recorded in the same pass, so a uuid listed twice is added only once.
            for (Collaboration collab : collabs) {
                if (!knownCollaborationIds.contains(collab.getUuid())) {
                    newItems.add(collab);
                    knownCollaborationIds.add(collab.getUuid());
                }
            }

            // always add media if available
            for (Collaboration collab : newItems) {
                @SuppressWarnings("OptionalGetWithoutIsPresent")
                List<Media> media = appContext.getClientSession().getCollaborationsManager()
                        .getMedia(collab.getUuid(), DeliveryType.WEB_SOCKETS).get();

                mapBridge.addIncident(collab, media, false, false);
            }

            // Ids are gathered first, then dropped from the set, and only then removed from the
            // page, so the set already matches the current list when the removals are queued.
            List<String> removeIds = new ArrayList<>();

            // remove old ones
            for (String id : knownCollaborationIds) {
                if (!Collaboration.contains(collabs, id)) {
                    removeIds.add(id);
                }
            }

            for (String id : removeIds) {
                knownCollaborationIds.remove(id);
            }

            for (String id : removeIds) {
                mapBridge.removeIncident(id);
            }
        } else {
            Collaboration.doOnFound(collabs, collaborationId, collab -> {
                Media icomMedia = appContext.getClientSession().getCollaborationsManager()
                        .getIcomMedia(collab.getUuid());

                // Passed to addIncident as needsIcom: true only when the collaboration has an ICOM
                // medium.
                boolean needsIcom = icomMedia != null;

                @SuppressWarnings("OptionalGetWithoutIsPresent")
                List<Media> media = appContext.getClientSession().getCollaborationsManager()
                        .getMedia(collab.getUuid(), DeliveryType.WEB_SOCKETS).get();

                // create / edit collab data on map
                mapBridge.addIncident(collab, media, true, needsIcom);

                // send the mute and selection state of the audio channels
                final String colabId = collaborationId;
                ClientSession session = appContext.getClientSession();

                if (session != null) {
                    Media icom = session.getCollaborationsManager().getIcomMedia(colabId);
                    Media tx = session.getCollaborationsManager().getTxMedia(colabId);

                    // For TX here and ICOM below, the hold state arrives asynchronously and is
                    // observed on the FX scheduler before being sent as the channel's mute flag; a
                    // channel is marked selected only when it is the active media, otherwise no
                    // selection is sent.
                    if (tx != null) {
                        ((CallController) appContext.getAppServices()).isOnHold(tx.getUri())
                                .observeOn(JavaFxScheduler.platform())
                                .doOnSuccess(isOnHold -> mapBridge.sendAudioMute(colabId, "TX", isOnHold))
                                .subscribe();

                        ((CallController) appContext.getAppServices()).getActiveMedia().ifPresent(m -> {
                            if (m.getUuid().equals(tx.getUuid())) {
                                mapBridge.sendAudioSelected(colabId, "TX", true);
                            }
                        });
                    }

                    if (icom != null) {
                        ((CallController) appContext.getAppServices()).isOnHold(icom.getUri())
                                .observeOn(JavaFxScheduler.platform())
                                .doOnSuccess(isOnHold -> mapBridge.sendAudioMute(colabId, "ICOM", isOnHold))
                                .subscribe();

                        ((CallController) appContext.getAppServices()).getActiveMedia().ifPresent(m -> {
                            if (m.getUuid().equals(icom.getUuid())) {
                                mapBridge.sendAudioSelected(colabId, "ICOM", true);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Sends every collaboration of the user with its media and accepted members in one
     * setIncidents call, on both map kinds, with collaborationId passed along as null for the
     * network map. Null media or member lists become empty lists, and members in any state other
     * than ACCEPTED are left out; unlike refreshCollaborations nothing is diffed.
     */
    private void sendCollaborationSummaries() {
        // map not loaded yet
        if (!active) {
            return;
        }

        List<Collaboration> collabs = appContext.getClientSession()
                .getCollaborationsManager()
                .getMyCollaborations(DeliveryType.WEB_SOCKETS);

        List<CollaborationDetails> details = new ArrayList<>(collabs.size());

        for (Collaboration collab : collabs) {
            @SuppressWarnings("OptionalGetWithoutIsPresent")
            List<Media> media = appContext.getClientSession()
                    .getCollaborationsManager()
                    .getMedia(collab.getUuid(), DeliveryType.WEB_SOCKETS)
                    .get();

            if (media == null) {
                media = new ArrayList<>(0);
            }

            @SuppressWarnings("OptionalGetWithoutIsPresent")
            List<Member> members = appContext.getClientSession()
                    .getCollaborationsManager()
                    .getCollaborationMembers(collab.getUuid())
                    .get();

            if (members == null) {
                members = new ArrayList<>(0);
            }

            List<Member> filteredMembers = members.stream().filter(m ->{
                if(m.getState() == MemberState.ACCEPTED){
                    return true;
                }
                return false;
            }).collect(Collectors.toList());

            details.add(new CollaborationDetails(collab, media, filteredMembers));
        }

        mapBridge.setIncidents(collaborationId, details);
    }

    /**
     * Sends only text messages newer than the last one sent. With lastTextTimestamp set, the list
     * is scanned from the end for the datagram with that timestamp and sending starts after it:
     * for timestamps [10,20,30,40] and a last value of 20, count becomes 2 and 30 and 40 are sent;
     * with no match count stays 0 and the whole list goes out. Sending stops at the first message
     * whose creator entity or identity is not available, and the timestamp only advances over
     * messages added, so the rest follow on a later call.
     */
    private void sendTextMessages() {
        if (collaborationId == null) {
            return;
        }

        int count = 0;
        List<Datagram> datagrams = appContext.getClientSession()
                .getCollaborationsManager()
                .getTextMessages(collaborationId);

        if (lastTextTimestamp != null) {
            // find the position where all newer items start
            for (int i = datagrams.size(); i > 0; i--) {
                if (lastTextTimestamp == datagrams.get(i - 1).getCreateTimestamp()) {
                    count = i;
                    break;
                }
            }
        }

        List<MessageRecord> messages = new ArrayList<>(datagrams.size() - count + 1);

        for (int i = count; i < datagrams.size(); i++) {
            Datagram dg = datagrams.get(i);
            EntityResponse response = appContext.getClientSession()
                    .getIdentityManager()
                    .getEntity(dg.getCreatorUuid());

            if (response == null) {
                break;
            } else {
                Optional<Identity> sender = response.getIdentity();

                if (sender.isEmpty()) {
                    break; // data problem
                }

                messages.add(new MessageRecord(dg, sender.get()));
                lastTextTimestamp = dg.getCreateTimestamp();
            }
        }

        mapBridge.sendTextMessages(collaborationId, messages);
    }

    /**
     * Only collaboration maps have a colour; a null state from the app context sends nothing.
     */
    private void sendCollaborationColor() {
        if (collaborationId == null) {
            return;
        }

        RgbColor state = appContext.getCollaborationState(collaborationId);

        if (state != null) {
            mapBridge.sendIncidentColor(collaborationId, state);
        }
    }

    /**
     * Runs whether or not the page is active.
     */
    @Subscribe
    public void onAuthUpdate(ClientAuthUpdatedEvent event) {
        applyAccessToken();
    }

    /**
     * Only updates for the local user are used here; other identities reach the page through
     * presence and entity events.
     */
    @Subscribe
    public void onIdentity(GetIdentityEvent event) {
        // map not loaded yet
        if (!active) {
            return;
        }

        if (event.hasError()) {
            return;
        }

        // update references to the current user
        if (event.getIdentity().getUuid().equals(appContext.getWorldUuid2())) {
            applyIdentity();
        }
    }

    /**
     * Turning sharing on also asks the browser for a position right away instead of waiting for
     * the poller.
     */
    @Subscribe
    public void onShareLocation(ShareLocationEvent event) {
        // map not loaded yet
        if (!active) {
            return;
        }

        mapBridge.shareLocation(event.isEnabled());

        if (event.isEnabled()) {
            mapBridge.requestGeoLocation();
        }
    }

    /**
     * Presence results with a collaboration context are taken only when it is this map's
     * collaboration, so the network map drops them all; other context types pass. After storing
     * the positions it calls resetOrStart on the refresh timer when one exists.
     */
    @Subscribe
    public void onViewPortEvent(GetPresenceEvent event) {
        // map not loaded yet
        if (!active) {
            return;
        }

        if (event.hasError()) {
            return;
        }

        if (event.getRequest().getContext().getType() == PresenceContext.Type.collaboration &&
                (collaborationId == null || !event.getRequest().getContext().getUuid().equals(collaborationId))) {
            // not for us
            return;
        }

        updatePresences(event.getPresences());

        if (refreshTimer != null) {
            refreshTimer.resetOrStart();
        }
    }

    /**
     * Applies the same filter as onViewPortEvent and stores positions without touching the refresh
     * timer.
     */
    @Subscribe
    public void onPresenceEvent(GetPresenceEvent event) {
        // map not loaded yet
        if (!active) {
            return;
        }

        if (event.hasError()) {
            return;
        }

        if (event.getRequest().getContext().getType() == PresenceContext.Type.collaboration &&
                (collaborationId == null || !event.getRequest().getContext().getUuid().equals(collaborationId))) {
            // not for us
            return;
        }

        updatePresences(event.getPresences());
    }

    /**
     * Presences without a geolocation are skipped and never stored. Stored ones are sent at once
     * when their entity is cached; otherwise onGetEntity sends them when the entity arrives.
     */
    private void updatePresences(List<Presence> presences) {
        for (Presence presence : presences) {
            if (presence.getGeolocation() == null) {
                continue;
            }

            this.presences.put(presence.getUuid(), presence);
            // fetch the entity for this presence if it exists, and send the details to the map
            EntityResponse response = appContext.getClientSession().getIdentityManager().getEntity(presence.getUuid());

            if (response != null) {
                updateEndpoint(response, presence);
            }
        }
    }

    /**
     * Counterpart to updatePresences: an entity that arrives after its position completes the
     * endpoint on the map.
     */
    @Subscribe
    public void onGetEntity(GetEntityEvent event) {
        // map not loaded yet
        if (!active) {
            return;
        }

        if (event.hasError()) {
            return;
        }

        // check if we have a position for this entity and send details to the map
        Presence presence = presences.get(event.getResponse().getUuid());

        if (presence != null) {
            updateEndpoint(event.getResponse(), presence);
        }
    }

    /**
     * Logout tears down through notifyRefresh, which also unregisters this instance so later
     * events are not handled.
     */
    @Subscribe
    public void onLogout(LogoutEvent2 event) {
        LOGGER.debug("Destroying JxBrowser on logout.");
        notifyRefresh();
    }

    /**
     * Shutdown uses the same teardown as logout.
     */
    @Subscribe
    public void onAppShuttingDown(AppQuittingEvent event) {
        LOGGER.debug("Destroying JxBrowser on shutdown.");
        notifyRefresh();
    }

    /**
     * Keeps the browser and bridges and reloads the page on the FX thread.
     */
    @Subscribe
    public void onBrowserReloadEvent(BrowserReloadEvent event) {
        LOGGER.debug("Reloading map view.");
        FxUtils.runLater(this::reloadMap);
    }

    /**
     * Builds a fresh browser for the last loaded URL, which may be an organization override rather
     * than the URL given to notifyNodeReady.
     */
    @Subscribe
    public void onBrowserEngineCrash(BrowserEngineCrashEvent event) {
        LOGGER.debug("Recreating JxBrwoser instance for: " + collaborationId);
        FxUtils.runLater(() -> loadMap(currentUrl));
    }

    /**
     * A changed collaboration list updates both the incident diff and the summaries.
     */
    @Subscribe
    public void onGetMyCollaborations(GetMyCollaborationsEvent event) {
        // map not loaded yet
        if (!active) {
            return;
        }

        if (event.hasError()) {
            return;
        }

        refreshCollaborations();
        sendCollaborationSummaries();
    }

    @Subscribe
    public void onGetCollabMembers(GetCollaborationMembersEvent event) {
        // map not loaded yet
        if (!active) {
            return;
        }

        if (event.hasError()) {
            return;
        }

        sendCollaborationSummaries();
    }

    /**
     * The checks run inside runLater, so active reflects the state when the work runs on the FX
     * thread.
     */
    @Subscribe
    public void onTextMessage(GetDatagramsEvent event) {
        FxUtils.runLater(() -> {
            // map not loaded yet
            if (!active) {
                return;
            }

            if (event.hasError()) {
                return;
            }

            // On the network map collaborationId is null, so every event is skipped here; empty
            // datagram lists are skipped too.
            if (!event.getCollaborationUuid().equals(collaborationId) || event.getDatagrams().size() <= 0) {
                // not for us
                return;
            }

            sendTextMessages();
        });
    }

    /**
     * Only a colour change for this map's collaboration is sent.
     */
    @Subscribe
    public void onColorChange(ColorChangeEvent event) {
        // map not loaded yet
        if (!active) {
            return;
        }

        if (event.getCollaboration().getUuid().equals(collaborationId)) {
            sendCollaborationColor();
        }
    }

    /**
     * No active check: a volume change is matched by media URI to TX first, then ICOM, and
     * forwarded even before the page has loaded; on the network map both media are null, so
     * nothing is sent.
     */
    @Subscribe
    public void onCallVolumeChanged(CallVolumeEvent event) {
        if (txMedia != null && txMedia.getUri().equals(event.getUri())) {
            mapBridge.requestTxIcomVolume("TX", event.getVolume());
        } else if (icomMedia != null && icomMedia.getUri().equals(event.getUri())) {
            mapBridge.requestTxIcomVolume("ICOM", event.getVolume());
        }
    }

    /**
     * Only PLAYBACK device events are forwarded; the channel is told apart by remote URI, ICOM
     * checked before TX, and events for other media are ignored.
     */
    @Subscribe
    public void onMediaMuted(CallMutedEvent event) {
        // map not loaded yet
        if (!active) {
            return;
        }

        LOGGER.debug(String.format("%s %s", event.whichDevice(), (event.isCallMuted() ? "muted" : "open")));

        if (event.whichDevice() != CallMutedEvent.Device.PLAYBACK) {
            return;
        }

        // TX vs ICOM is recognized by the remote uri
        if (icomMedia != null && event.getRemoteUri().equals(icomMedia.getUri())) {
            mapBridge.sendAudioMute(collaborationId, "ICOM", event.isCallMuted());
        } else if (txMedia != null && event.getRemoteUri().equals(txMedia.getUri())) {
            mapBridge.sendAudioMute(collaborationId, "TX", event.isCallMuted());
        }
    }

    /**
     * Media of subtype RADIO is reported to the page as the TX channel and ICOM as ICOM; other
     * subtypes are ignored.
     */
    @Subscribe
    public void onMediaSelected(AudioSelectedEvent event) {
        // map not loaded yet
        if (!active) {
            return;
        }

        if (!event.getMedia().getCollaborationUuid().equals(collaborationId)) {
            return; // not for us
        }

        if (event.getMedia().getSubtype() == Media.Subtype.ICOM) {
            mapBridge.sendAudioSelected(collaborationId, "ICOM", event.isSelected());
        } else if (event.getMedia().getSubtype() == Media.Subtype.RADIO) {
            mapBridge.sendAudioSelected(collaborationId, "TX", event.isSelected());
        }
    }

    /**
     * No active check here; sendCollaborationSummaries returns by itself while the page is not
     * loaded.
     */
    @Subscribe
    public void onMediaChange(GetCollaborationMediaEvent event) {
        if (event.hasError()) {
            return;
        }

        sendCollaborationSummaries();
    }

    /**
     * Applied on the FX thread because it may call loadMap, which replaces nodes in the root pane.
     */
    @Subscribe
    public void onGetOrganization(GetOrganizationEvent event) {
        if (event.hasError()) {
            return;
        }

        // this will result in a map reload if map url changes
        FxUtils.runLater(this::applyOrganizationMetadata);
    }

    /**
     * An identity removal refreshes incidents on the calling thread, and refreshCollaborations
     * returns early while the page is inactive; organization notifications re-apply metadata on
     * the FX thread, which may reload the map with a new URL. Other categories are ignored.
     */
    @Subscribe
    public void onPushNotification(PushNotificationEvent event) {
        PushNotification pushNotification = event.getPushNotification();

        if (pushNotification.getCategory() == PushCategory.IDENTITY
                && pushNotification.getAction() == PushAction.REMOVE) {
            // refresh incidents on the map
            refreshCollaborations();
            return;
        }

        if (pushNotification.getCategory() == PushCategory.ORGANIZATION) {
            FxUtils.runLater(this::applyOrganizationMetadata);
        }
    }

    @Subscribe
    public void onShowBrowserDevTools(ShowDevToolsEvent event) {
        FxUtils.runLater(this::openDevTools);
    }

    /**
     * Received audio is attributed to TX or ICOM by media uuid; the network map never forwards it.
     */
    @Subscribe
    public void onAudioReceived(AudioReceivedEvent event) {
        // map not loaded yet
        if (!active) {
            return;
        }

        if (collaborationId != null) {
            if (txMedia != null && event.getMediaUuid().equals(txMedia.getUuid())) {
                mapBridge.sendAudioRx(event, collaborationId, "TX");
            } else if (icomMedia != null && event.getMediaUuid().equals(icomMedia.getUuid())) {
                mapBridge.sendAudioRx(event, collaborationId, "ICOM");
            }
        }
    }

    /**
     * Transmitted audio is matched to TX or ICOM by media uuid the same way.
     */
    @Subscribe
    public void onAudioTransmitted(AudioMuteChangedEvent event) {
        // map not loaded yet
        if (!active) {
            return;
        }

        if (collaborationId != null) {
            if (txMedia != null && event.getMediaUuid().equals(txMedia.getUuid())) {
                mapBridge.sendAudioTx(event, collaborationId, "TX");
            } else if (icomMedia != null && event.getMediaUuid().equals(icomMedia.getUuid())) {
                mapBridge.sendAudioTx(event, collaborationId, "ICOM");
            }
        }
    }

    /**
     * Only the network map zooms; a non-empty collaboration id returns here.
     */
    @Subscribe
    public void onZoomToEndpoint(ZoomToEndpointEvent event) {
        // big data map only
        if (!active) {
            return;
        }

        if (collaborationId != null && collaborationId.length() > 0) {
            return; // not for us
        }

        mapBridge.zoomToEndpoint(event.getEndpoint(), 9);
    }

    /**
     * Asks the page to reload its own data through the bridge, unlike onBrowserReloadEvent which
     * reloads the whole page.
     */
    @Subscribe
    public void onRefreshMapData(RefreshMapDataEvent event) {
        // map not loaded yet
        if (!active) {
            return;
        }

        mapBridge.reloadMap();
    }

    /**
     * Connected shows the map, and any other state hides it only while a client session exists;
     * visibility drives updateRefreshTimer through the listener added in loadMap, so hiding also
     * stops presence refreshes.
     */
    @Subscribe
    public void onShowConnectionStateEvent(ConnectionStateEvent event) {
        ConnectionState state = event.getState();

        if (state == ConnectionState.CONNECTED) {
            FxUtils.runLater(() -> root.setVisible(true));
        } else {
            // only hide while a session exists
            if (ApplicationContext.getInstance().getClientSession() != null) {
                FxUtils.runLater(() -> root.setVisible(false));
            }
        }
    }

    /**
     * Opens one dev tools window, focusing it if it is already open. The window gets its own
     * browser, and closing it closes that browser and clears devToolsStage, with the close event
     * consumed after the stage is closed by hand. On first open and every later request, the map
     * browser's remote debugging URL, when present, is loaded into the dev tools browser.
     */
    private void openDevTools() {
        if (devToolsStage != null) {
            devToolsStage.getStage().requestFocus();
        } else {
            Stage stage = new Stage();
            JxBrowserEngineService service = appContext.getBrowserEngine();
            // This local browser belongs to the dev tools window; the last line, outside this
            // block, uses the map browser field again.
            Browser browser = service.getBrowserEngine().newBrowser();

            devToolsStage = new BrowserStage(browser, stage);
            final BrowserView devTools = BrowserView.newInstance(browser);
            devTools.dragAndDrop().disable();
            stage.setScene(new Scene(new BorderPane(devTools), 700, 500));
            stage.show();

            stage.setOnCloseRequest(e -> {
                browser.close();
                stage.close();
                devToolsStage = null;
                e.consume();
            });
        }

        browser.devTools().remoteDebuggingUrl().ifPresent(url -> devToolsStage.getBrowser().navigation().loadUrl(url));
    }
}
