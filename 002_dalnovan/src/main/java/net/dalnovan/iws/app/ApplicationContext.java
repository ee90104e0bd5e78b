/*
 * Builds and holds one process-wide set of application services around a shared EventBus. create2
 * creates it and getInstance returns it, throwing until create2 has run. The constructor wires the
 * preference store, update manager, storage, call, presence and video managers in dependency
 * order, restores the saved locale and sleep setting, and starts the Blinker. A Client is built
 * lazily from the saved server URI. setAppActive(true) initializes SipCallManager and refreshes
 * InvitationManager, while setAppActive(false), logout2 and shutdown deactivate the session, stop
 * services and drop the client. The setters and post methods store preference values and post
 * events so registered listeners can react, and the class also answers the autostart code's
 * questions about the application id, name and executable.
 */
package net.dalnovan.iws.app;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javafx.application.Platform;
import javafx.scene.control.TreeView;

import net.dalnovan.client.audio.SoundPlayer;
import net.dalnovan.client.audio.SoundPlayerFactory;
import net.dalnovan.client.autostart.ApplicationProperties;
import net.dalnovan.client.autostart.SystemAutoStart;
import net.dalnovan.client.autostart.SystemAutoStartBuilder;
import net.dalnovan.client.os.OSValidator;
import net.dalnovan.client.update.UpdateFactory;
import net.dalnovan.client.update.UpdateManager;
import net.dalnovan.eii.client.Client;
import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.Geolocation;
import net.dalnovan.eii.client.data.Status;
import net.dalnovan.eii.client.http.oauth.LoginHelper;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.iws.connection.ConnectionNotifier;
import net.dalnovan.iws.core.AppConfig;
import net.dalnovan.iws.core.AppEnvironment;
import net.dalnovan.iws.core.DeviceId;
import net.dalnovan.iws.core.InstanceLock;
import net.dalnovan.iws.core.events.LoggedOutEvent;
import net.dalnovan.iws.core.events.AutoStartChangedEvent;
import net.dalnovan.iws.core.events.BrowserEngineCrashEvent;
import net.dalnovan.iws.core.events.BrowserReloadEvent;
import net.dalnovan.iws.core.events.PreventSleepChangedEvent;
import net.dalnovan.iws.core.events.ShareLocationEvent;
import net.dalnovan.iws.core.events.ShowDevToolsEvent;
import net.dalnovan.iws.events.AppQuittingEvent;
import net.dalnovan.iws.events.ColorChangeEvent;
import net.dalnovan.iws.events.GoToIncidentEvent;
import net.dalnovan.iws.events.LoginEvent;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.iws.events.ReloadCollaborationsEvent;
import net.dalnovan.iws.events.ShowInvitationsTabEvent;
import net.dalnovan.iws.events.TreeViewEvent;
import net.dalnovan.iws.events.VolumeLevelEvent;
import net.dalnovan.iws.eventlog.AppLogger;
import net.dalnovan.iws.eventlog.EventLogSync;
import net.dalnovan.iws.invitation.InvitationManager;
import net.dalnovan.iws.jxbrowser.JxBrowserEngineService;
import net.dalnovan.iws.preferences.PreferenceStore;
import net.dalnovan.iws.preferences.PreferenceStore2;
import net.dalnovan.iws.storage.RgbColor;
import net.dalnovan.iws.ui.AppPaths;
import net.dalnovan.iws.ui.EnabledHolder;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.blink.Blinker;
import net.dalnovan.iws.ui.element.login.LoginWebViewController;
import net.dalnovan.iws.ui.events.DialogManager;
import net.dalnovan.iws.video.VideoSessionManager;
import net.dalnovan.system.sleep.LibraryUnsupportedException;
import net.dalnovan.system.sleep.SystemSleep;
import net.dalnovan.system.sleep.SystemSleepBuilder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

/**
 * Holds the application's services and managers together with the shared event bus.
 */
public final class ApplicationContext implements ApplicationProperties {
    private static final Logger LOGGER = LogManager.getLogger(ApplicationContext.class);

    private final InstanceLock options;
    private final AppConfig config;
    private final PreferenceStore2 settings;
    /**
     * Shared bus handed to EventLogSync, the preference store and the managers built below;
     * register, unregister and every post in this class go through it.
     */
    private final EventBus eventBus;

    private final UpdateManager updateManager;
    private final EventLogSync eventHandler;

    /**
     * Not final: getClientSession creates it lazily, openLoginHelper replaces it, and stopServices
     * and the deactivate callback in setAppActive set it to null, so every reader has to allow for
     * null.
     */
    private Client client;

    private final SipCallManager appServices;
    private final FileSharingManager inviteManager;
    private final CollaborationReadTracker meetingManager;
    private final SearchListStore recordingManager;
    private final JxBrowserEngineService browserEngine;
    private final PresenceManager callManager;
    private final InvitationManager serviceRunner;
    private final JsonFavoritesStore favoritesManager;
    private final SystemAutoStart autoStart;
    private final PhoneContactStore settingsProvider;
    private final DialogManager uiController;
    private final Blinker languageManager;
    private final VideoSessionManager presenceManager;
    private final EnabledHolder dialogManager;
    private final CollaborationColors collaborationStates;
    private final ConnectionNotifier connectionNotifier;
    /**
     * Stays null when SystemSleepBuilder throws LibraryUnsupportedException; hasSleepController,
     * isPreventingSleep and setPreventSystemSleep all test for that.
     */
    private SystemSleep sleepController;

    /**
     * Set once SipCallManager is initialized in setAppActive(true) and cleared by stopServices; it
     * keeps a repeat activation from initializing the services a second time.
     */
    private boolean servicesRunning;
    /**
     * Computed on the first call to getApplicationExecutable and then cached, including the empty
     * string used when no path can be found.
     */
    private String executablePath;
    /**
     * Set by create2, which replaces any earlier instance, and read by getInstance.
     */
    private static ApplicationContext instance;

    /**
     * Last location passed to updateGeolocation; setLocationSharing(false) clears it.
     */
    private Geolocation geolocation;

    private ApplicationContext(AppConfig config, InstanceLock options) {
        this.config = config;
        this.options = options;
        // The bus must exist before EventLogSync, the preference store and the managers that post
        // to it or subscribe.
        eventBus = new EventBus();
        eventHandler = new EventLogSync(this, eventBus);
        autoStart = SystemAutoStartBuilder.get(this);
        String id = DeviceId.getId();
        // The preference store receives the device id along with the config, and it must exist
        // before the locale is restored and before the storage managers that read it are built.
        settings = new PreferenceStore2(config, id, eventBus);
        // The language saved at the last shutdown, before any window binds its texts.
        LocaleManager.setLocale(settings.getLocale());

        UpdateSettings updateSettings = new UpdateSettings(this, eventBus);
        // The same UpdateSettings object is passed as both arguments of UpdateFactory.create.
        updateManager = UpdateFactory.create(updateSettings, updateSettings);
        recordingManager = new SearchListStore(settings,eventBus);
        favoritesManager = new JsonFavoritesStore(settings, eventBus);
        collaborationStates = new CollaborationColors();
        appServices = new SipCallManager(this, settings, eventBus);
        inviteManager = new FileSharingManager(this, settings, eventBus);
        callManager = new PresenceManager(this, settings, eventBus);
        meetingManager = new CollaborationReadTracker(this, settings, eventBus);
        uiController = new DialogManager(this);
        uiController.registerDialogTypes();
        browserEngine = new JxBrowserEngineService();
        // Takes the SipCallManager built above, so that manager has to be constructed first.
        presenceManager = new VideoSessionManager(this, eventBus,appServices);
        serviceRunner = new InvitationManager(this, eventBus);
        dialogManager = new EnabledHolder();
        connectionNotifier = new ConnectionNotifier(this,eventBus);
        settingsProvider = new PhoneContactStore(settings);
        languageManager = new Blinker();

        // The Blinker runs from construction on and is exposed through both getLanguageManager and
        // getBlinker.
        languageManager.start();

        // Sleep control stays null when the platform does not support it
        try {
            sleepController = SystemSleepBuilder.get();
            // Applies the saved auto-login flag, the same preference that setPreventSystemSleep
            // writes, so sleep prevention is restored at startup.
            sleepController.setPreventSystemSleep(settings.isAutoLogin());
        } catch (LibraryUnsupportedException e) {
            LOGGER.error("System sleep control is unsupported on platform",e);
        }

        // Only a headless run starts the update looper from the constructor.
        if(config.isHeadless()) {
            updateManager.startLooper();
        }
    }

    /**
     * Each call builds a new context and replaces the stored instance, and the log line reports
     * the version from getVersion.
     */
    public synchronized static ApplicationContext create2(AppConfig config, InstanceLock options) {
        instance = new ApplicationContext(config, options);
        if(LOGGER.isInfoEnabled()) {
            LOGGER.info("Starting Edge II IWS "+instance.getVersion());
        }
        return  instance;
    }

    /**
     * Shares the class lock with create2. Throws RuntimeException when create2 has not yet run.
     */
    public synchronized static ApplicationContext getInstance() {
        if(instance == null) {
            throw new RuntimeException("Must call create() first!");
        }
        return instance;
    }

    public final InstanceLock getOptions() {
        return options;
    }

    public final synchronized boolean isServicesRunning() {
        return servicesRunning;
    }

    public final AppConfig getConfig() {
        return config;
    }

    public final PreferenceStore getSettings() {
        return settings;
    }

    public final VideoSessionManager getPresenceManager() {
        return presenceManager;
    }

    public final InvitationManager getServiceRunner() {
        return serviceRunner;
    }

    public final EventLogSync getEventHandler() {
        return eventHandler;
    }

    /**
     * @return The implementation version of the application's package, or 0.0.0.0 if it is unknown
     */
    public final String getVersion() {
        String version = null;
        Package p = getClass().getPackage();
        if(p != null) {
            version = p.getImplementationVersion();
        }
        if(version == null) {
            version = "0.0.0.0";
        }
        return version;
    }

    public final boolean isAutoStartSupported() {
        return autoStart.isSupported();
    }

    public final boolean isAutoStartOn() {
        return autoStart.isAutoStartEnabled();
    }

    /**
     * The event carries the requested value and is posted after setAutoStart returns, whatever the
     * system did with the request.
     */
    public final void updateAutoStart(boolean on) {
        autoStart.setAutoStart(on);
        eventBus.post(new AutoStartChangedEvent(on));
    }

    public final SipCallManager getAppServices() {
        return appServices;
    }

    /**
     * Always builds a new Client, replacing any existing one. Returns null and leaves the current
     * client in place when no server URI has been saved.
     */
    public final LoginHelper openLoginHelper(LoginWebViewController control, String idpUrl) {
        // Build the client from the configured base path
        String basePath = settings.getCredentials().getServerUri();
        if (basePath == null) {
            return null;
        }
        client = new Client(basePath, new AppEnvironment(this, eventBus));
        return client.createLoginHelper(control, idpUrl);
    }

    /**
     * Creates the client on first use from the saved server URI, and returns null while no URI is
     * stored.
     */
    public final ClientSession getClientSession() {
        if(client == null) {
            String basePath = settings.getCredentials().getServerUri();
            if (basePath == null) {
                return null;
            }
            client = new Client(basePath, new AppEnvironment(this, eventBus));
        }
        return client.getClientSession();
    }

    /**
     * Returns the session, not the Client, and like getClientSession it may create the client.
     */
    public final ClientSession getClient() {
        return getClientSession();
    }

    /**
     * Unlike getClientSession, it never creates a client, so it returns null whenever no client
     * exists.
     */
    public final ClientSession getActiveClientSession() {
        return client ==null?null:client.getClientSession();
    }

    public final CollaborationReadTracker getMeetingManager() {
        return meetingManager;
    }

    public final FileSharing getInviteManager() {
        return inviteManager;
    }

    public final ListStore getRecordingManager() {
        return recordingManager;
    }

    public final FavoritesStore getFavoritesManager() {
        return favoritesManager;
    }

    public final PresenceManager getCallManager() {
        return callManager;
    }

    public final void postRefresh() {
        eventBus.post(new ReloadCollaborationsEvent());
    }

    public final UpdateManager getUpdateManager() {
        return updateManager;
    }

    public final JxBrowserEngineService getBrowserEngine() {
        return browserEngine;
    }

    public final DialogManager getUiController() {
        return uiController;
    }

    public final Blinker getLanguageManager() {
        return languageManager;
    }

    public final Blinker getBlinker() {
        return getLanguageManager();
    }

    public final EnabledHolder getDialogManager() {
        return dialogManager;
    }

    public final ContactStore getSettingsProvider() {
        return settingsProvider;
    }

    public final void register(Object listener) {
        eventBus.register(listener);
    }

    public final void unregister(Object listener) {
        eventBus.unregister(listener);
    }

    /**
     * Order matters. AppQuittingEvent goes out while services still run, then setAppActive(false)
     * deactivates the session and stops services. The current locale is written before the
     * preference store is cleared, and Platform.exit ends the JavaFX toolkit last.
     */
    public final void shutdown() {
        LOGGER.info("Shutting down context...");

        eventBus.post(new AppQuittingEvent());
        setAppActive(false);

        LOGGER.info("Saving preferences...");
        PreferenceStore prefs = settings;

        Locale cur = LocaleManager.getLocale();
        if (cur != null) {
            prefs.setLocale(cur);
        } else {
            LOGGER.error("Current locale is null. Locale preference will not be saved");
        }
        LOGGER.info("Shutting down preferences...");
        prefs.clear();
        if(browserEngine != null) {
            LOGGER.info("Shutting down browser engine.");
            browserEngine.closeLoginEngine();
        }
        // getInstance creates and starts a monitor if none exists yet, so this line always ends
        // with the monitor stopped and its singleton cleared.
        AudioDeviceMonitor.getInstance().shutdown();

        // Does nothing when setAppActive above has already stopped the services.
        stopServices();
        Platform.exit();
    }

    /**
     * Returns the world UUID claim from the current session's decoded ID token, or an empty string
     * when no session can be obtained; getClientSession may create the client first.
     */
    public final String getWorldUuid2() {
        ClientSession session = getClientSession();
        if(session == null) {
            return "";
        }
        return session.getClientAuth().getToken().getIdTokenDecoded().getWorldUuid();
    }

    public final String getWorldUuid() {
        return getWorldUuid2();
    }

    /**
     * Returns the same world UUID as getWorldUuid2, as getMyUuid does.
     */
    public final String getUserUuid() {
        return getWorldUuid2();
    }

    public final String getMyUuid() {
        return getWorldUuid2();
    }

    public final TimeZone getTimeZone() {
        return settings.getTimeZone();
    }

    public final RgbColor getCollaborationState(Collaboration s) {
        return getCollaborationState(s.getUuid());
    }

    public final RgbColor getIncidentColor(Collaboration s) {
        return getCollaborationState(s);
    }

    public final RgbColor getCollaborationStateById(String collaborationId) {
        return getCollaborationState(collaborationId);
    }

    /**
     * A collaboration known to the session whose state is VISIBLE, or whose id is in the
     * limited-control list, gets CollaborationColors.defaultColor. Any other id, or any id while
     * no client session exists, gets the color stored in CollaborationColors. It reads the client
     * field directly, so it never creates a client.
     */
    public final RgbColor getCollaborationState(String collaborationId) {
        // Visible or limited-control collaborations use the default color
        if(client!=null && client.getClientSession()!=null) {
            CollaborationsManager collaborationsManager = client.getClientSession().getCollaborationsManager();
            if(collaborationsManager.getCollaboration(collaborationId) != null &&
                    (collaborationsManager.getCollaboration(collaborationId).getState() == Collaboration.State.VISIBLE ||
                            Collaboration.contains(collaborationsManager.getLimitedControl(),collaborationId))) {
                return CollaborationColors.defaultColor;
            }
        }

        return collaborationStates.colorFor(collaborationId);
    }

    /**
     * Stores the color before posting ColorChangeEvent, so listeners that read CollaborationColors
     * after the event see the new value.
     */
    public final void setCollaborationState(Collaboration s, RgbColor color) {
        collaborationStates.setColor(s, color);
        eventBus.post(new ColorChangeEvent(s, color));
    }

    /**
     * Clearing is asynchronous. whenComplete posts BrowserReloadEvent once it finishes, on success
     * and on failure alike, from whatever thread completes the future.
     */
    public final void clearHttpCache() {
        browserEngine.getBrowserEngine().profiles().defaultProfile().httpCache().clear().whenComplete((a,e) -> {
            eventBus.post(new BrowserReloadEvent());
        });
    }

    public final void postMeetingUpdate() {
        eventBus.post(new BrowserEngineCrashEvent());
    }

    public final void postInviteUpdate() {
        eventBus.post(new ShowDevToolsEvent());
    }

    /**
     * The pane string goes unchanged into the GoToIncidentEvent.
     */
    public final void postNotice(String pane) {
        eventBus.post(new GoToIncidentEvent(pane));
    }

    public final void postSettingsUpdate() {
        eventBus.post(new ShowInvitationsTabEvent());
    }

    /**
     * The flag is stored through setProxyEnabled, which isLocationEnabled reads back. Turning
     * sharing on also sets the tree-expanded preference. Turning it off drops the cached location
     * and, when a session can be obtained, publishes Geolocation.EMPTY in its place.
     * ShareLocationEvent is posted in both cases.
     */
    public final void setLocationSharing(boolean value) {
        settings.setProxyEnabled(value);
        if(value) {
            settings.setTreeExpanded(true);
        } else {
            geolocation = null;
            ClientSession session = getClientSession();
            if(session != null) {
                session.publishPresence(Geolocation.EMPTY);
            }
        }
        eventBus.post(new ShareLocationEvent(value));
    }

    /**
     * Caches the location and publishes it through the current session; getGeolocation hands it
     * out only while sharing is enabled.
     */
    public final void updateGeolocation(Geolocation geolocation) {
        this.geolocation = geolocation;
        getClientSession().publishPresence(geolocation);
    }

    /**
     * Returns Geolocation.EMPTY whenever sharing is off, even if a location is still cached.
     */
    public final Geolocation getGeolocation() {
        return isLocationEnabled() ? geolocation : Geolocation.EMPTY;
    }

    public final boolean isLocationEnabled() {
        return settings.isProxyEnabled();
    }

    /**
     * Backed by the notifications preference flag.
     */
    public final boolean isDisplayMissedInvites() {
        return settings.isNotificationsOn();
    }

    public final void setDisplayMissedInvites(boolean displayMissedInvites) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Updating DisplayMissedInvites to: [" + displayMissedInvites + "]");
        }

        settings.setNotificationsOn(displayMissedInvites);
    }

    /**
     * Backed by the sound preference flag.
     */
    public final boolean isVideoAutoPlay() {
        return settings.isSoundOn();
    }

    public final void setVideoAutoPlay(boolean videoAutoPlay) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Updating VideoAutoPlay to: [" + videoAutoPlay + "]");
        }

        settings.setSoundOn(videoAutoPlay);
    }

    /**
     * Stored scales outside 0.75 to 2.0 fall back to 1.0 rather than being clamped: a stored 2.5
     * gives 1.0, and a stored 1.25 gives 1.25.
     */
    public final double getZoomLevel() {
        double zoom = 1.0;
        double c = settings.getScale();
        if(c >= 0.75 && c <= 2.0 ) {
            zoom = c;
        }
        return zoom;
    }

    /**
     * The posted VolumeLevelEvent carries the value clamped to 0.75 to 2.0, so 0.5 posts 0.75 and
     * 3.0 posts 2.0.
     */
    public final void setZoomLevel(double value) {
        double zoom;
        if(value < 0.75 ) {
            zoom = 0.75;
        } else if (value > 2.0){
            zoom = 2.0;
        } else {
            zoom = value;
        }

        settings.setScale(value);
        eventBus.post(new VolumeLevelEvent(zoom));
    }

    public final boolean hasSleepController() {
        return sleepController != null;
    }

    /**
     * Returns false without a sleep controller, whatever the saved flag says.
     */
    public final boolean isPreventingSleep() {
        return (sleepController != null) && settings.isAutoLogin();
    }

    /**
     * Saves the flag as the auto-login preference and applies it only when sleep control exists.
     * PreventSleepChangedEvent is posted with the requested value either way.
     */
    public final void setPreventSystemSleep(boolean prevent) {
        // If sleep control is unsupported, don't allow setting
        if (sleepController != null) {
            settings.setAutoLogin(prevent);
            sleepController.setPreventSystemSleep(prevent);
        }
        eventBus.post(new PreventSleepChangedEvent(prevent));
    }

    /**
     * Clamps the saved window count into 3 to 6: 1 gives 3, 4 gives 4 and 8 gives 6.
     */
    public final int getColumnCount() {
        return Math.max(3, Math.min(settings.getWindowCount(), 6));
    }

    /**
     * The selectors cache is invalidated before TreeViewEvent is posted, so handlers that query
     * selectors afterwards do not get cached entries. With no obtainable session, nothing happens.
     */
    public final void refreshTree(TreeView<?> tree) {
        if (getClientSession() != null) {
            getClientSession().getSelectorsManager().invalidateCache();
            eventBus.post(new TreeViewEvent(tree));
        }
    }

    /**
     * Uses getActiveClientSession, so it never creates a client. Returns true at the first
     * WEB_SOCKETS collaboration of the user that has unseen messages, is shared, or for which the
     * video manager reports undelivered items. Returns false when the session is missing or
     * inactive.
     */
    public final boolean hasActiveCollaboration() {
        ClientSession session = getActiveClientSession();

        if(session != null && session.isAppActive()) {
            for(Collaboration c : session.getCollaborationsManager().getMyCollaborations(DeliveryType.WEB_SOCKETS)) {
                if(meetingManager.hasUnseenMessages(c.getUuid())
                        || inviteManager.isShared(c.getUuid())
                        || presenceManager.hasUndelivered(c.getUuid())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Logout the local user and then dispose of the session
     */
    public final synchronized void logout2() {
        LOGGER.debug("Logging out...");

        // Make a local copy since setAppActive() may dispose of 'client'
        Client localClient = client;

        // Set the session to inactive
        setAppActive(false);

        // LoggedOutEvent follows deactivation but comes before the session logout, while
        // LogoutEvent2 is posted only after logout(true) has been called.
        eventBus.post(new LoggedOutEvent());
        if(localClient != null) {
            if(localClient.getClientSession() != null) {
                localClient.getClientSession().logout(true);
            }
        }

        eventBus.post(new LogoutEvent2());
    }

    public final void logout() {
        logout2();
    }

    /**
     * Mark the session unpublished, then logout the local user and dispose of the session
     */
    public final void logoutAndUnpublish() {
        // Marks the session unpublished first, while the client still exists, because logout2
        // deactivates it and may drop the client.
        if(client != null) {
            if(client.getClientSession() != null) {
                client.getClientSession().setUnpublished();
            }
        }
        logout2();
    }

    /**
     * Call this method to start/stop services when a user has to be logged off
     * or after a user has been successfully logged in.
     */
    public final synchronized void setAppActive(boolean active) {
        // May create the client from the saved server URI.
        ClientSession session = getClientSession();

        if(session != null) {
            // The session flag changes only when it differs, but the service checks below run
            // either way.
            if(active == session.isAppActive()) {
                if(LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Setting session active ["+active+"] but already has that state.");
                }
            } else {
                if(LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Setting session active ["+active+"]");
                }
                session.setAppActive(active);
            }

            // A repeat activation while services already run does nothing more here: no
            // initialize, no identity load and no LoginEvent.
            if (active && !servicesRunning) {
                if(getActiveClientSession() == null) {
                    LOGGER.warn("Unable to start application services. No available ClientSession.");
                } else {
                    if(!servicesRunning) {
                        LOGGER.debug("Starting application services.");

                        // SipCallManager is initialized before InvitationManager refreshes, and
                        // servicesRunning is set only after both calls return.
                        appServices.initialize(getActiveClientSession());

                        serviceRunner.refresh();

                        servicesRunning = true;
                    }
                }

                // Load Identity
                session.getIdentityManager().getEntity(getWorldUuid2());

                // AppLogger receives the login name before LoginEvent is posted.
                AppLogger.getInstance().setUserId(session.getLoginName());
                eventBus.post(new LoginEvent());
            } else if (!active && servicesRunning) {
                // The deactivate call is asynchronous; stopServices() below clears the client
                // right away, and the callback clears it again when the call finishes, success or
                // error, but only if it still holds the client that was active here.
                final Client deactivatedClient = client;
                session.getRestService().entry().deactivate(Status.OFFLINE, (err,suc) -> {
                    if(err != null) {
                        LOGGER.error("LastGasp call failed " + err.getCode() + " " + err.getMessage());
                    } else {
                        LOGGER.info("LastGasp call:" + suc.toString());
                    }
                    synchronized (ApplicationContext.this) {
                        if (client == deactivatedClient) {
                            client = null;
                        }
                    }
                });
                // Runs right away without waiting for the deactivate callback, so services stop
                // and the client is null before that call completes.
                stopServices();
            }
        } else {
            // Without a Client Session, only stop services that are still running
            if (!active && servicesRunning) {
                stopServices();
            }
            // This warning is logged whether active is true or false.
            LOGGER.warn("Client Session is null");
        }
    }

    /**
     * Does nothing unless servicesRunning is set. Otherwise it calls shutdown(true) on
     * SipCallManager and drops the client, so the next getClientSession builds a new one.
     */
    private void stopServices() {
        if(servicesRunning) {
            LOGGER.debug("Stopping application services.");
            appServices.shutdown(true);
            client = null;
            servicesRunning = false;
        }
    }

    // ApplicationProperties
    @Override
    public final String getUniqueApplicationId() {
        // A fixed identifier returned to the autostart code.
        return "net.dalnovan.edgeii.iws";
    }

    @Override
    public final String getApplicationName() {
        // Resolved through LocaleManager on every call, so it follows the current locale.
        return LocaleManager.formatMessage("main_title_edge_iws");
    }

    @Override
    public final String getApplicationExecutable() {
        if(executablePath == null) {
            try {
                if(OSValidator.isWindows()) {
                    // The code source location is the jar or classes folder this class was loaded
                    // from; toURI may throw URISyntaxException, which is caught below and yields
                    // an empty path.
                    File executable = new File(this.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
                    executablePath = executable.getAbsolutePath().replace("app\\project-jfx.jar", "Dalnovan LNK360.exe");
                } else if (OSValidator.isMac()) {
                    File executable = new File(this.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());

                    if (executable.getAbsolutePath().contains(".app")) {
                        String[] split = executable.getAbsolutePath().split("/");

                        List<String> finalPath = new ArrayList<>();
                        if (split.length > 0) {
                            for (String s : split) {
                                finalPath.add(s);

                                if (s.endsWith(".app")) {
                                    break;
                                }
                            }
                        }
                        StringBuilder builder = new StringBuilder();
                        for (String entry : finalPath) {
                            builder.append('/');
                            builder.append(entry);
                        }
                        executablePath = builder.toString();

                    } else {
                        executablePath = "";
                    }
                } else {
                    LOGGER.warn("No known executable path for current OS");
                    executablePath = "";
                }
            } catch (URISyntaxException e) {
                executablePath = "";
            }
        }

        return executablePath;
    }

    /**
     * Builds a new SoundPlayer for every call and passes it the URL that AppPaths resolves for the
     * sound name, with false as the second argument.
     */
    public static void playSound(String sound) {
        SoundPlayer player = SoundPlayerFactory.create();
        player.startPlaying(AppPaths.findFileUrl(sound), false);
    }
}
