/*
 * Holds one client session to a remote service and the local settings that go with it. A caller
 * builds it, calls initialize, then logs in. The login is either asynchronous through a
 * LoginManager or a direct connect to a given address and port. The session, login and endpoint
 * callbacks land back on this object, which updates its own state and forwards most of them as
 * events through the EventHandler. Four shared flags decide whether a dropped session or a failed
 * login starts a ReconnectThread: mShutdown, mLogout, mApplianceMode and mSuccessfulLogin.
 * Settings are strings under the "configuration" group of the PreferenceManager, and the numeric
 * ones are checked against fixed ranges.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import net.dalnovan.commons.DisconnectReason;
import net.dalnovan.commons.EPSession;
import net.dalnovan.commons.Login;
import net.dalnovan.commons.Role;
import net.dalnovan.commons.RuntimeType;
import net.dalnovan.commons.SessionStatus;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.listeners.EndpointListener;
import net.dalnovan.commons.listeners.SessionListener;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.LoginImplBuilder;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.message.ConduitControlAssociationStatus;
import net.dalnovan.commons.xml.message.GetTokenResponse;
import net.dalnovan.commons.xml.message.UserMessage;
import net.dalnovan.commons.xml.message.ValidateTokenResponse;
import net.dalnovan.commons.xml.message.client.Invitation;
import net.dalnovan.commons.xml.message.client.SipAddrReceived;
import net.dalnovan.ffmpeg_controller.FfmpegFactory;
import net.dalnovan.iws_desktop_context.backend.autostart.SystemAutoStart;
import net.dalnovan.iws_desktop_context.backend.autostart.SystemAutoStartBuilder;
import net.dalnovan.iws_desktop_context.backend.event.EndpointAddedEvent;
import net.dalnovan.iws_desktop_context.backend.event.EndpointRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.EndpointUpdateEvent;
import net.dalnovan.iws_desktop_context.backend.event.ForceReconnectConfigEvent;
import net.dalnovan.iws_desktop_context.backend.event.GetTokenEvent;
import net.dalnovan.iws_desktop_context.backend.event.InvitationAddedEvent;
import net.dalnovan.iws_desktop_context.backend.event.InvitationCanceledEvent;
import net.dalnovan.iws_desktop_context.backend.event.InvitationMissedEvent;
import net.dalnovan.iws_desktop_context.backend.event.LocationSharingEvent;
import net.dalnovan.iws_desktop_context.backend.event.LoginStatusEvent;
import net.dalnovan.iws_desktop_context.backend.event.LogoutEvent;
import net.dalnovan.iws_desktop_context.backend.event.MapGeoLocationChangedEvent;
import net.dalnovan.iws_desktop_context.backend.event.PreventSystemSleepEvent;
import net.dalnovan.iws_desktop_context.backend.event.SessionStatusEvent;
import net.dalnovan.iws_desktop_context.backend.event.SystemAutoStartChangedEvent;
import net.dalnovan.iws_desktop_context.backend.event.TextScaleEvent;
import net.dalnovan.iws_desktop_context.backend.event.TimeZoneEvent;
import net.dalnovan.iws_desktop_context.backend.event.UserMessageEvent;
import net.dalnovan.iws_desktop_context.backend.event.ValidateTokenEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventHandler;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.backend.sound.AudioDeviceChecker;
import net.dalnovan.iws_desktop_context.backend.update.UpdateServiceImpl;
import net.dalnovan.iws_desktop_context.context.ActivityLogger;
import net.dalnovan.iws_desktop_context.context.AudioManager;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.LoginCredentials;
import net.dalnovan.iws_desktop_context.context.LoginManager;
import net.dalnovan.iws_desktop_context.context.PreferenceManager;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;
import net.dalnovan.iws_desktop_context.context.UpdateManager;
import net.dalnovan.iws_desktop_context.context.WorkspaceContext;
import net.dalnovan.iws_desktop_context.context.extra.GlobalApiErrorListener;
import net.dalnovan.iws_desktop_context.context.extra.GlobalEventListener;
import net.dalnovan.iws_desktop_context.context.extra.LoginComponents;
import net.dalnovan.iws_desktop_context.context.extra.ReconnectThread;
import net.dalnovan.iws_desktop_context.context.impl.task.LoginListener;
import net.dalnovan.system.sleep.LibraryUnsupportedException;
import net.dalnovan.system.sleep.SystemSleep;
import net.dalnovan.system.sleep.SystemSleepBuilder;
import net.dalnovan.vpn_controller.VpnError;
import net.dalnovan.vpn_controller.VpnInfoListener;
import net.dalnovan.vpn_controller.VpnStatus;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of EdgeContext
 */
class EdgeContextImpl implements EdgeContext, SessionListener, LoginListener, VpnInfoListener, EndpointListener {

    private static final Log LOGGER = LogFactory.getLog(EdgeContextImpl.class);

    /**
     * Built in the constructor from the runtime manager and never replaced, so the autostart
     * methods that use it work before initialize.
     */
    private final SystemAutoStart mSystemAutoStart;
    private EventHandler mEventHandler;
    /**
     * Null until the first login succeeds. onLoginSuccess treats a non-null value as a full
     * reconnect. No method shown here sets it back to null.
     */
    private EPSession mSession;
    private LoginManager mLoginManager;
    /**
     * Created lazily by getWorkspaceContext once a session exists. After that it is reinitialized
     * with the current session on reconnect rather than rebuilt.
     */
    private WorkspaceContextImpl mWorkspaceContext;
    private GlobalApiErrorListener mGlobalApiErrorListener;
    /**
     * Handed to every login attempt, the first one and each reconnect alike. initialize fills it
     * with a single GlobalEventListener.
     */
    private List<XmlMessageEventListener> mInitialListeners;
    private AudioManager mAudioManager;
    /**
     * Concurrent map from incident net id to the pending invitation. A second invite for the same
     * incident replaces the first.
     */
    private Map<String, Invitation> mInvitations;
    private UpdateManagerImpl mUpdateManager;
    private EdgeContextParameters mContextParameters;
    private ActivityLogger mActivityLogger;
    private SystemSleep mSystemSleep;
    /**
     * Set only as the last step of initialize, so checkInit keeps failing if any earlier step
     * throws.
     */
    private boolean mInit;
    private boolean mShutdown = false;
    /**
     * Starts true, so disconnects before the first login never trigger a reconnect. It also tells
     * onLoginSuccess to drop a session whose login was canceled while still pending.
     */
    private boolean mLogout = true;
    /**
     * Separates failures of the first login, which are retried inside the initial retry window,
     * from failures after a success, which are retried only when force reconnect is on.
     */
    private boolean mSuccessfulLogin = false;
    /**
     * Set by the direct address login and never cleared here. While set, both automatic reconnect
     * paths are disabled.
     */
    private boolean mApplianceMode;
    /**
     * Reset to zero only by a successful login, so one series of attempts can span several
     * reconnect threads. A zero count makes the next attempt start a new timing window.
     */
    private int mReconnectCount;
    /**
     * Non-null while a reconnect runs. Cleared by the callback given to the thread when it is
     * built, which allows the next reconnect to start.
     */
    private ReconnectThread mReconnectThread;
    /**
     * Time of the first attempt in the current reconnect series. It decides when the wait grows
     * from 15 s to 60 s.
     */
    private long mReconnectStartTime;
    /**
     * Window in milliseconds after mLoginTime during which failures of the first login are
     * retried. Zero disables it.
     */
    private long mInitialRetryTime;
    private long mLoginTime;

    /**
     * Only stores its arguments and resolves the autostart helper. The managers are built in
     * initialize, and until then every method that calls checkInit throws IllegalStateException.
     */
    EdgeContextImpl(EdgeContextParameters parameters, EventHandler eventHandler) {

        mEventHandler = eventHandler;
        mContextParameters = parameters;
        mSystemAutoStart = SystemAutoStartBuilder.get(mContextParameters.getRuntimeManager());
    }

    /**
     * This method initializes fields in the context
     *
     * This method should always be called after the constructor and BEFORE any other call to the context is made.
     * Failing to do this will cause an {@link IllegalStateException} that gets raised by an alternate method.
     */
    protected void initialize() {

        // Started before the managers that receive the handler are built.
        mEventHandler.start();
        mLoginManager = new LoginManagerImpl(mContextParameters.getPreferenceManager());
        mInvitations = new ConcurrentHashMap<>();
        mAudioManager = new AudioManagerImpl(this, mContextParameters.getRuntimeManager(), mEventHandler);
        mInitialListeners = new ArrayList<>();
        mInitialListeners.add(new GlobalEventListener());
        mUpdateManager = new UpdateManagerImpl(
                mEventHandler,
                mContextParameters.getRuntimeManager(),
                mContextParameters.getPreferenceManager(),
                new UpdateServiceImpl());
        // A missing logger is swapped for MockActivityLogger, so getActivityLogger returns a
        // non-null value after initialize.
        mActivityLogger = mContextParameters.getActivityLogger();
        if (mActivityLogger == null) {
            LOGGER.warn("No ActivityLogger was provided! using empty logger!");
            mActivityLogger = new MockActivityLogger();
        }
        mUpdateManager.initialize();

        // If the platform has no sleep library, mSystemSleep stays null. The prevent-sleep methods
        // then report unsupported or false, and the setter stores nothing.
        try {
            mSystemSleep = SystemSleepBuilder.get();
            // isPreventSystemSleep reads the saved preference here only because mSystemSleep was
            // assigned on the line above. Otherwise it would return false.
            mSystemSleep.setPreventSystemSleep(isPreventSystemSleep());
        } catch (LibraryUnsupportedException e) {
            mSystemSleep = null;
            LOGGER.warn("SystemSleep library not supported on platform");
        }

        mInit = true;
    }

    /**
     * Needs a session but does not call checkInit. The first call builds and initializes the
     * workspace context, and later calls return that same instance.
     */
    @Override
    public WorkspaceContext getWorkspaceContext() {

        if (mSession == null) {
            throw new IllegalStateException("Login must complete before getting the workspace context");
        }

        if (mWorkspaceContext == null) {
            mWorkspaceContext = new WorkspaceContextImpl(this, mSession, mEventHandler, mAudioManager, mContextParameters);
            mWorkspaceContext.init();
        }
        return mWorkspaceContext;
    }

    @Override
    public ActivityLogger getActivityLogger() {

        checkInit();
        return mActivityLogger;
    }

    /**
     * Rebuilds and initializes the update manager if the field is null. Otherwise it returns the
     * one made in initialize.
     */
    @Override
    public UpdateManager getUpdateManager() {

        checkInit();

        if (mUpdateManager == null) {
            LOGGER.warn("UpdateManager was null on getUpdateManager");
            mUpdateManager = new UpdateManagerImpl(
                    mEventHandler,
                    mContextParameters.getRuntimeManager(),
                    mContextParameters.getPreferenceManager(),
                    new UpdateServiceImpl());
            mUpdateManager.initialize();
        }

        return mUpdateManager;
    }

    /**
     * Uses a retry time of 0, so in onLoginFailed the test "elapsed < 0" is false and a failed
     * first login is never retried. The failure goes straight to the caller, or to a reconnect if
     * a login succeeded earlier and force reconnect is on.
     */
    @Override
    public void login(LoginCredentials loginCredentials) {

        login(loginCredentials, 0L);
    }

    /**
     * Returns before the login finishes. The outcome arrives through onLoginSuccess or
     * onLoginFailed, because createLoginComponents registers this object as the listener. Example:
     * with initialRetryTime 30000, a recoverable failure 12000 ms after this call is retried, and
     * one at 35000 ms is reported.
     */
    @Override
    public void login(LoginCredentials loginCredentials, long initialRetryTime) {

        checkInit();
        mLogout = false;
        mLoginTime = System.currentTimeMillis();
        mInitialRetryTime = initialRetryTime;

        LOGGER.debug("Requesting asyncLogin... Using retry time of " + initialRetryTime + "ms");
        mGlobalApiErrorListener = new GlobalApiErrorListener();
        mLoginManager.asyncLogin(createLoginComponents(loginCredentials));
    }

    /**
     * Synchronous login straight to apiIp:port. It sets appliance mode, which turns off automatic
     * reconnect for this context. If epswRemoteConnect throws, the ServiceException reaches the
     * caller, mSession is not assigned and mSuccessfulLogin stays unchanged.
     */
    @Override
    public void login(String user, String pass, String apiIp, int port) throws ServiceException {

        mLogout = false;
        mApplianceMode = true;
        mGlobalApiErrorListener = new GlobalApiErrorListener();

        Login login = new LoginImplBuilder()
                .setType(RuntimeType.JAVA)
                .setRole(Role.ANY)
                .setApiErrorListener(mGlobalApiErrorListener)
                .setSessionListener(this)
                .setInitialMessageListeners(mInitialListeners)
                .createLoginImpl();

        LOGGER.debug("Login created: " + login);

        mSession = login.epswRemoteConnect(user, pass, apiIp, port);
        // Registers for endpoint add, remove and update callbacks, which are forwarded as events.
        mSession.getEndpointManager().addEndpointCallback(this);
        mSuccessfulLogin = true;
    }

    /**
     * mLogout is set before the manager cancels. If the asynchronous login still completes,
     * onLoginSuccess sees the flag and shuts that session down.
     */
    @Override
    public void cancelLogin() {

        mLogout = true;

        if (mLoginManager != null) {
            LOGGER.debug("Canceling login...");
            mLoginManager.cancelLogin();
        } else {
            LOGGER.warn("LoginManager was null when canceling login.");
        }
    }

    /**
     * Runs asynchronously and passes this object as the listener for the reset's results.
     */
    @Override
    public void sendPasswordReset(LoginCredentials loginCredentials) {

        checkInit();
        LOGGER.debug("Sending password reset...");
        mLoginManager.asyncPasswordReset(loginCredentials, this);
    }

    @Override
    public void closePasswordReset() {

        checkInit();
        LOGGER.debug("Closing Password reset VPN tunnel");
        mLoginManager.closePasswordReset();
    }

    @Override
    public LoginCredentials getLoginCredentials() {

        checkInit();
        return mLoginManager.getLoginCredentials();
    }

    @Override
    public void saveLoginCredentials(LoginCredentials loginCredentials) {

        checkInit();
        mLoginManager.saveLoginCredentials(loginCredentials);
    }

    /**
     * The flags are cleared first, so the disconnect caused by shutting down the session does not
     * start a reconnect in onDisconnect. Listeners get LogoutEvent first and DISCONNECTED last.
     * mSession keeps its reference, so a later successful login takes the reconnect branch of
     * onLoginSuccess.
     */
    @Override
    public void logout() {

        mLogout = true;
        mSuccessfulLogin = false;

        mEventHandler.sendEvent(new LogoutEvent());

        if (mReconnectThread != null) {
            mReconnectThread.stop();
        }

        if (mWorkspaceContext != null) {
            mWorkspaceContext.stop();
        }

        if (mAudioManager != null) {
            mAudioManager.disconnect();
        }

        if (mSession != null) {
            LOGGER.debug("Shutting down endpoint session...");
            mSession.shutdown();
        }

        if (mLoginManager != null) {
            mLoginManager.cancelLogin();
        }

        mEventHandler.sendEvent(new SessionStatusEvent(SessionStatusEvent.Status.DISCONNECTED));
    }

    @Override
    public boolean isLogout() {
        return mLogout;
    }

    /**
     * Unlike logout, it stops the event handler early and sends no status events. It shuts down
     * the session only when its status is CONNECTED. The process-wide AudioDeviceChecker instance
     * is destroyed last.
     */
    @Override
    public void shutdown() {

        LOGGER.debug("Context is shutting down");

        mShutdown = true;
        mSuccessfulLogin = false;
        mLogout = true;

        if (mWorkspaceContext != null) {
            mWorkspaceContext.stop();
        }

        if (mEventHandler != null) {
            mEventHandler.stop();
        }

        if (mAudioManager != null) {
            mAudioManager.shutdown();
        }

        if (mSession != null && SessionStatus.CONNECTED.equals(mSession.getSessionStatus())) {
            LOGGER.debug("Shutting down endpoint session...");
            mSession.shutdown();
        } else if (mSession != null){
            LOGGER.warn("Endpoint session will not be shutdown because status is: " + mSession.getSessionStatus());
        } else {
            LOGGER.warn("Endpoint session will not be shutdown because it is null");
        }

        if (mLoginManager != null) {
            mLoginManager.shutdown();
        }

        if (mUpdateManager != null) {
            mUpdateManager.shutdown();
        }

        AudioDeviceChecker.getInstance().destroy();

        LOGGER.debug("Context shutdown complete");
    }

    /**
     * Passes the current session to the workspace context. It does nothing if getWorkspaceContext
     * was never called.
     */
    @Override
    public void reinitialize() {

        if (mWorkspaceContext != null) {
            mWorkspaceContext.reinitialize(mSession);
        }
    }

    @Override
    public void addEventLisntener(EventListener eventListener) {

        checkInit();
        mEventHandler.addEventListener(eventListener);
    }

    @Override
    public void removeEventListener(EventListener eventListener) {

        checkInit();
        mEventHandler.removeListener(eventListener);
    }

    /**
     * Unlike the add and remove methods, it does not call checkInit.
     */
    @Override
    public void removeAllEventListeners() {

        mEventHandler.clear();
    }

    /**
     * Returns an empty string when there is no session. getOurEndpoint uses it as the lookup key.
     */
    @Override
    public String getEndpointId() {

        checkInit();
        String endpointId = "";

        if (mSession != null) {
            endpointId = mSession.getSessionData().getEndpointId();
        }

        return endpointId;
    }

    @Override
    public String getAgency() {

        checkInit();
        String agency = "";

        if (mSession != null) {
            agency = mSession.getSessionData().getAgency();
        }

        return agency;
    }

    @Override
    public String getName() {

        checkInit();
        String name = "";

        if (mSession != null) {
            name = mSession.getSessionData().getName();
        }

        return name;
    }

    @Override
    public String getIvnic() {

        checkInit();
        String ivnic = "";

        if (mSession != null) {
            ivnic = mSession.getInfo().getIvnic();
        }

        return ivnic;
    }

    /**
     * A local runtime reports the host's own address, and a remote runtime reports the gateway IP
     * from the session. The result is empty if neither applies or the local host lookup throws.
     */
    @Override
    public String getXmlGateway() {

        checkInit();
        String xmlGateway = "";

        RuntimeManager runtimeManager = mContextParameters.getRuntimeManager();

        // If we're running our own API, the XmlGateway is the local address
        if (runtimeManager != null && runtimeManager.isLocalEpswRuntime()) {
            try {
                InetAddress address = InetAddress.getLocalHost();
                if (address != null) {
                    xmlGateway = address.getHostAddress();
                }
            } catch (UnknownHostException e) {
                LOGGER.error("Unable to get a local ip address for system!");
            }
        } else if (mSession != null) {
            xmlGateway = mSession.getInfo().getXmlGatewayIp();
        }

        return xmlGateway;
    }

    /**
     * Needs a completed login because mSession is read directly. A null version from the session
     * becomes an empty string.
     */
    @Override
    public String getServerVersion() {

        checkInit();
        String version = mSession.getSessionData().getServerVersion();
        if (version == null) {
            version = "";
        }
        return version;
    }

    /**
     * Skips checkInit and returns the session's value without replacing null, unlike
     * getServerVersion.
     */
    @Override
    public String getEpswBigDataOverride() {

        return mSession.getSessionData().getBigDataServer();
    }

    /**
     * Looks up this client's endpoint by its own endpoint id. If there is no session or the lookup
     * throws ServiceException, it returns a freshly constructed Endpoint.
     */
    @Override
    public Endpoint getOurEndpoint() {

        checkInit();
        Endpoint endpoint = new Endpoint();

        if (mSession != null) {
            try {
                endpoint = mSession.getEndpointManager().getEndpointById(getEndpointId());
            } catch (ServiceException e) {
                LOGGER.error("Unable to get our endpoint!", e);
            }
        }

        return endpoint;
    }

    /**
     * Returns a copy of the map's values, so later invites or removals do not change a list
     * already returned. Order follows the concurrent map and is not arrival order.
     */
    @Override
    public List<Invitation> getOutstandingInvitations() {

        checkInit();
        return new ArrayList<>(mInvitations.values());
    }

    /**
     * The invitation leaves the local map before the server call. It stays removed even if the
     * call throws, and that ServiceException is only logged.
     */
    @Override
    public void acceptInvite(Invitation invitation) {

        checkInit();
        LOGGER.debug("Accepting invite to: " + invitation.getIncident().getIncidentNetId());
        try {
            mInvitations.remove(invitation.getIncident().getIncidentNetId());
            mSession.getIncidentManager().acceptInvite(invitation);
        } catch (ServiceException e) {
            LOGGER.error("Unable to accept invite to: " + invitation.toString(), e);
        }
    }

    /**
     * Same order as acceptInvite: local removal first, then the server call, with a failure only
     * logged.
     */
    @Override
    public void rejectInvite(Invitation invitation) {

        checkInit();
        LOGGER.debug("Rejecting invite to: " + invitation.getIncident().getIncidentNetId());
        try {
            mInvitations.remove(invitation.getIncident().getIncidentNetId());
            mSession.getIncidentManager().rejectInvite(invitation);
        } catch (ServiceException e) {
            LOGGER.error("Unable to reject invite to: " + invitation.toString(), e);
        }
    }

    /**
     * Same order as acceptInvite: local removal first, then the server call, with a failure only
     * logged.
     */
    @Override
    public void blockInvite(Invitation invitation) {

        checkInit();
        LOGGER.debug("Blocking invite to: " + invitation.getIncident().getIncidentNetId());
        try {
            mInvitations.remove(invitation.getIncident().getIncidentNetId());
            mSession.getIncidentManager().blockInvite(invitation);
        } catch (ServiceException e) {
            LOGGER.error("Unable to block invite to: " + invitation.toString(), e);
        }
    }

    /**
     * Needs both a working ffmpeg under the runtime's ffmpeg directory and "videotx" somewhere in
     * the allowed capabilities, case ignored. Example: capabilities "audio,VideoTX" with ffmpeg
     * available gives true. StringUtils.containsIgnoreCase returns false for a null string.
     */
    @Override
    public boolean isSharingVideoAllowed() {

        checkInit();
        boolean flag = false;

        RuntimeManager runtimeManager = mContextParameters.getRuntimeManager();

        if (mSession != null &&
                FfmpegFactory.getFfmpegCommand(runtimeManager.getFfmpegDir()).isAvailable()) {
            String capabilites = mSession.getSessionData().getAllowedCapabilities();
            if (StringUtils.containsIgnoreCase(capabilites, "videotx")) {
                LOGGER.debug("We are capable of sharing video");
                flag = true;
            } else {
                LOGGER.debug("We are NOT capable of sharing video - hiding video sharing");
            }
        }

        return flag;
    }

    /**
     * Same capability test with "fileshow", without the ffmpeg check.
     */
    @Override
    public boolean isShowingFilesAllowed() {

        checkInit();
        boolean flag = false;

        if (mSession != null) {
            String capabilites = mSession.getSessionData().getAllowedCapabilities();
            if (StringUtils.containsIgnoreCase(capabilites, "fileshow")) {
                LOGGER.debug("We are capable of showing files");
                flag = true;
            } else {
                LOGGER.debug("We are NOT capable of showing files - hiding file sharing");
            }
        }

        return flag;
    }

    /**
     * Without a session it returns a new empty list. Otherwise it returns the session's list as
     * given.
     */
    @Override
    public List<Role> getCapableRoles() {

        checkInit();
        List<Role> roles = new ArrayList<>();

        if (mSession != null) {
            roles = mSession.getCapableRoles();
        }

        return roles;
    }

    /**
     * Returns null before any login has succeeded.
     */
    public EPSession getEPSession() {

        checkInit();

        return mSession;
    }

    private void checkInit() {

        if (!mInit) {
            throw new IllegalStateException("Must call init before calling this method");
        }
    }

    /**
     * Boolean.parseBoolean is true only for "true", case ignored, so a missing or malformed value
     * means false.
     */
    @Override
    public boolean isDebugEnabled() {

        boolean enabled = false;

        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            String debug = preferenceManager.getPreference("configuration", "application.debug");
            enabled = Boolean.parseBoolean(debug);
        }

        return enabled;
    }

    /**
     * Stores the flag only and sends no event, unlike most setters here.
     */
    @Override
    public void setDebugEnabled(boolean enabled) {

        LOGGER.debug("Updating Debug to: [" + enabled + "]");

        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            preferenceManager.setPreference("configuration", "application.debug", Boolean.toString(enabled));
        }
    }

    /**
     * Defaults to -25 dB. A stored value is used only when it parses and lies in [-50, 0].
     * Out-of-range values fall back to the default rather than being clamped, so a stored "-60"
     * reads as -25.
     */
    @Override
    public float getProceedToneVolume() {

        float volume = -25f;

        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            String volumeS = preferenceManager.getPreference("configuration", "tx.proceed.tone.volume");
            if (volumeS != null) {
                try {
                    float temp = Float.parseFloat(volumeS);
                    if (temp >= -50f && temp <= 0f) {
                        volume = temp;
                    }
                } catch (NumberFormatException e) {
                    LOGGER.error("Saved Tx Chirp Volume invalid: " + volumeS, e);
                }
            }

        }

        return volume;
    }

    /**
     * Clamps before storing, so -70 is saved as "-50.0", which isProceedToneMute treats as muted.
     * Nothing is stored when there is no preference manager, and no event is sent.
     */
    @Override
    public void setProceedToneVolume(float dbVolume) {

        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            // Clamp the dB volume to the range [-50, 0]
            final float finalVolume;
            if (dbVolume < -50f) {
                finalVolume = -50f;
            }

            else if (dbVolume > 0f) {
                finalVolume = 0f;
            }

            else {
                finalVolume = dbVolume;
            }

            preferenceManager.setPreference("configuration", "tx.proceed.tone.volume", Float.toString(finalVolume));
        }
    }

    /**
     * -50 is the bottom of the allowed range and counts as mute. A missing preference reads as -25
     * and is not muted.
     */
    @Override
    public boolean isProceedToneMute() {

        return this.getProceedToneVolume() <= -50f;
    }

    /**
     * Defaults to 1.0. A stored value is used only when it parses and lies in [0.75, 2.0];
     * otherwise 1.0 is returned.
     */
    @Override
    public double getTextScaleSize() {

        double size = 1.0;

        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            String sizeString = preferenceManager.getPreference("configuration", "text.scale.size");
            if (sizeString != null) {
                try {
                    double temp = Double.parseDouble(sizeString);
                    if (temp >= 0.75 && temp <= 2.0) {
                        size = temp;
                    }
                } catch (NumberFormatException e) {
                    LOGGER.error("Unable to parse text scale size", e);
                }
            }
        }

        return size;
    }

    /**
     * Clamps to [0.75, 2.0], so 2.5 is stored and sent as 2.0. The TextScaleEvent is always sent.
     * Without a preference manager it carries 1.0 whatever size was asked for.
     */
    @Override
    public void setTextScaleSize(double size) {

        double finalSize = 1.0;

        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            if (size < 0.75) {
                finalSize = 0.75;
            } else if (size > 2.0) {
                finalSize = 2.0;
            } else {
                finalSize = size;
            }
            preferenceManager.setPreference("configuration", "text.scale.size", Double.toString(finalSize));
        }

        mEventHandler.sendEvent(new TextScaleEvent(finalSize));
    }

    /**
     * Falls back to the JVM default zone when nothing is stored. TimeZone.getTimeZone returns GMT
     * for an id it does not recognise.
     */
    @Override
    public TimeZone getTimeZone() {

        TimeZone timeZone = TimeZone.getDefault();

        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            String timeZoneString = preferenceManager.getPreference("configuration", "time.zone.id");
            if (timeZoneString != null) {
                timeZone = TimeZone.getTimeZone(timeZoneString);
            }
        }

        return timeZone;
    }

    /**
     * Stores the zone's ID string. The event is sent even when no preference manager is present.
     */
    @Override
    public void setTimeZone(TimeZone timeZone) {

        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            preferenceManager.setPreference("configuration", "time.zone.id", timeZone.getID());
        }

        mEventHandler.sendEvent(new TimeZoneEvent(timeZone));
    }

    /**
     * Returns the session's value as a string, or an empty string with no session.
     */
    @Override
    public String getMaxVideoBitrate() {

        checkInit();
        String maxVideoBitrate = "";
        if (mSession != null) {
            maxVideoBitrate = mSession.getSessionData().getMaxVideoBitrate();
        }

        return maxVideoBitrate;
    }

    /**
     * The local copy of this client's endpoint gets the location as "lat,lon", for example 47.5
     * and -122.3 give "47.5,-122.3". The map event goes out whatever the sharing setting. Only
     * then does the session receive the position, or a clear when sharing is off.
     */
    @Override
    public void reportLocation(double latitude, double longitude) {

        checkInit();

        Endpoint endpoint = this.getOurEndpoint();
        if (endpoint != null) {
            endpoint.setLocation(latitude + "," + longitude);
            mEventHandler.sendEvent(new MapGeoLocationChangedEvent(endpoint));
        }

        if (mSession != null) {
            try {
                if (this.isLocationSharing()) {
                    mSession.reportLocation(latitude, longitude);
                } else {
                    mSession.clearLocation();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * False unless the stored value is "true", case ignored.
     */
    @Override
    public boolean isLocationSharing() {

        boolean flag = false;

        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            flag =
                    Boolean.parseBoolean(
                            preferenceManager.getPreference("configuration", "location.share.value"));
        }

        return flag;
    }

    /**
     * Turning sharing off clears the location on the session at once. Turning it on sends nothing
     * until the next reportLocation.
     */
    @Override
    public void setLocationSharing(boolean locationSharing) {

        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {

            preferenceManager.setPreference(
                    "configuration",
                    "location.share.value",
                    Boolean.toString(locationSharing));
        }

        if (!locationSharing && mSession != null) {
            try {
                mSession.clearLocation();
            } catch (ServiceException e) {

            }
        }

        mEventHandler.sendEvent(new LocationSharingEvent(locationSharing));
    }

    /**
     * Reads from the autostart helper made in the constructor, so it works before initialize.
     */
    @Override
    public boolean isSystemAutoStartEnabled() {

        return mSystemAutoStart.isAutoStartEnabled();
    }

    @Override
    public void setSystemAutoStart(boolean autoStart) {

        mSystemAutoStart.setAutoStart(autoStart);
        mEventHandler.sendEvent(new SystemAutoStartChangedEvent(autoStart));
    }

    @Override
    public boolean isSystemAutoStartSupported() {

        return mSystemAutoStart.isSupported();
    }

    /**
     * Read fresh on each disconnect and login failure, so a change applies to the next such event.
     */
    @Override
    public boolean isForceReconnectEnabled() {

        boolean flag = false;

        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            String value = preferenceManager.getPreference("configuration", "force.reconnect");
            flag = Boolean.parseBoolean(value);
        }

        return flag;
    }

    @Override
    public void setForceReconnectEnabled(boolean forceReconnect) {

        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            preferenceManager.setPreference(
                    "configuration",
                    "force.reconnect",
                    Boolean.toString(forceReconnect));
        }

        mEventHandler.sendEvent(new ForceReconnectConfigEvent(forceReconnect));
    }

    @Override
    public boolean isPreventSystemSleepSupported() {

        return mSystemSleep != null;
    }

    /**
     * Returns false when the sleep library is unsupported, whatever is stored.
     */
    @Override
    public boolean isPreventSystemSleep() {

        boolean flag = false;

        if (mSystemSleep != null) {
            PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
            if (preferenceManager != null) {
                String value = preferenceManager.getPreference("configuration", "prevent.system.sleep");
                flag = Boolean.parseBoolean(value);
            }
        }

        return flag;
    }

    /**
     * On an unsupported platform nothing is stored or applied, but the event still carries the
     * requested value.
     */
    @Override
    public void setPreventSystemSleep(boolean preventSystemSleep) {

        if (mSystemSleep != null) {
            PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
            if (preferenceManager != null) {
                preferenceManager.setPreference(
                        "configuration",
                        "prevent.system.sleep",
                        Boolean.toString(preventSystemSleep));
            }
            mSystemSleep.setPreventSystemSleep(preventSystemSleep);
        }

        mEventHandler.sendEvent(new PreventSystemSleepEvent(preventSystemSleep));
    }

    public void onConduitControlAssociation(ConduitControlAssociationStatus arg0) {
        // not used
    }

    // +---------------------------------------------------------------------------------------------------------------+
    // | SessionListener                                                                                               |
    // +---------------------------------------------------------------------------------------------------------------+

    public void onSessionStatusChange(SessionStatus previousStatus, SessionStatus currentStatus) {

        // Only logs. The status events that listeners see come from onDisconnect, onReconnecting
        // and onReconnected.
        LOGGER.debug("Session status changed from [" + previousStatus + "] to [" + currentStatus + "]");
    }

    /**
     * Has three outcomes. It reconnects when the context is not shut down, not logged out, not in
     * appliance mode, and force reconnect is on. It sends DISCONNECTED with the reason when force
     * reconnect is off. It sends nothing when force reconnect is on but one of the other three
     * conditions blocks the reconnect, for example a disconnect in appliance mode.
     */
    public void onDisconnect(DisconnectReason reason, final String suggestedMessage) {

        // Indicate we are now disconnected
        LOGGER.warn("OnDisconnect is called with reason: " + suggestedMessage);
        if (!mShutdown && !mLogout && !mApplianceMode && this.isForceReconnectEnabled()) {
            mEventHandler.sendEvent(new SessionStatusEvent(SessionStatusEvent.Status.RECONNECTING));
            // Does nothing if a reconnect thread is already running.
            startEpswFailureReconnect();
        } else if (!this.isForceReconnectEnabled()) {
            mEventHandler.sendEvent(new SessionStatusEvent(SessionStatusEvent.Status.DISCONNECTED, reason, suggestedMessage));
        }
    }

    /**
     * The workspace context gets the session before RECONNECTED is published.
     */
    public void onReconnected() {

        this.reinitialize();

        mEventHandler.sendEvent(new SessionStatusEvent(SessionStatusEvent.Status.RECONNECTED));
        LOGGER.info("Reconnected successully");
    }

    public void onReconnecting() {

        mEventHandler.sendEvent(new SessionStatusEvent(SessionStatusEvent.Status.RECONNECTING));
        LOGGER.warn("Reconnecting...");
    }

    /**
     * Invitations without an incident are not stored, but the added event is still sent for them.
     * The map is null before initialize.
     */
    public void onInvite(Invitation invitation) {

        if (mInvitations != null && invitation.getIncident() != null) {
            mInvitations.put(invitation.getIncident().getIncidentNetId(), invitation);
        }

        mEventHandler.sendEvent(new InvitationAddedEvent(invitation));
        LOGGER.debug("Recived a new invitation: " + invitation);
    }

    /**
     * Removing an id that is not in the map does nothing. The event is sent either way.
     */
    public void onMissedInvite(String incidentNetId) {

        if (mInvitations != null) {
            mInvitations.remove(incidentNetId);
        }

        mEventHandler.sendEvent(new InvitationMissedEvent(incidentNetId));
        LOGGER.debug("Missed an invitation to: " + incidentNetId);
    }

    /**
     * Same as onMissedInvite, except that it sends a canceled event.
     */
    public void onCanceledInvite(String incidentNetId) {

        if (mInvitations != null) {
            mInvitations.remove(incidentNetId);
        }

        mEventHandler.sendEvent(new InvitationCanceledEvent(incidentNetId));
        LOGGER.debug("An invite to the following incident was canceled remotely: " + incidentNetId);
    }

    /**
     * Does nothing when the runtime manager is absent.
     */
    public void onSipAddrReceived(SipAddrReceived sipAddr) {

        RuntimeManager runtimeManager = mContextParameters.getRuntimeManager();
        if (runtimeManager != null) {
            LOGGER.debug(
                    "SIP Addr rececieved, starting playback through client: " + !runtimeManager.isLocalEpswRuntime());

            // If we're running our own API, there's no reason to setup a SIP client since
            // We have direct access to the mux players, otherwise we start the client so that we can
            // play back the observed feeds on the network
            if (!runtimeManager.isLocalEpswRuntime() && mAudioManager != null) {
                mAudioManager.connect(sipAddr);
            }
        }
    }

    /**
     * Forwards the message to listeners unchanged.
     */
    public void onUserMessage(UserMessage userMessage) {

        mEventHandler.sendEvent(new UserMessageEvent(userMessage));
        LOGGER.debug("New UserMessage: " + userMessage);
    }

    /**
     * Forwards the token response to listeners without checking it.
     */
    public void onGetTokenResponse(GetTokenResponse getTokenResponse) {

        LOGGER.debug("Received a token response from EPSW.");
        mEventHandler.sendEvent(new GetTokenEvent(getTokenResponse));
    }

    /**
     * Forwards the validation result to listeners. The status is only logged here.
     */
    public void onValidateTokenRespnse(ValidateTokenResponse validateTokenResponse) {

        LOGGER.debug("Received a validate token response with result: " + validateTokenResponse.getStatus());
        mEventHandler.sendEvent(new ValidateTokenEvent(validateTokenResponse));
    }

    // +---------------------------------------------------------------------------------------------------------------+
    // | LoginListener                                                                                                 |
    // +---------------------------------------------------------------------------------------------------------------+

    @Override
    public void onLoginSuccess(EPSession session) {

        // Handles both a first login and a full reconnect. A non-null mSession marks a reconnect,
        // and the VPN listener is added only on the first success so it is not registered twice.
        // Any success resets the reconnect count.
        LOGGER.debug("Login Succeeded");

        mReconnectCount = 0;
        mSuccessfulLogin = true;

        boolean notifyReconnect = false;
        if (mSession != null) {
            LOGGER.debug("Had a previous EPSession. Did a FULL reconnect!");
            notifyReconnect = true;
        } else {
            mLoginManager.addVpnListener(this);
        }

        mSession = session;

        try {
            LOGGER.debug("Adding endpoint listener to session...");
            // A failure to register the endpoint callback is only logged, and the session is still
            // kept.
            mSession.getEndpointManager().addEndpointCallback(this);
        } catch (ServiceException e) {
            LOGGER.error("Unable to add endpoint listener!", e);
        }

        // A logout or cancel that happened while the login was pending wins: the new session is
        // shut down and no RECONNECTED is sent.
        if (mLogout) {
            LOGGER.debug("Logout triggered on successful login. Logout...");
            mSession.shutdown();
        } else if (notifyReconnect) {
            this.reinitialize();
            mEventHandler.sendEvent(new SessionStatusEvent(SessionStatusEvent.Status.RECONNECTED));
        }
    }

    /**
     * Reconnect attempts reuse this object as their listener through createLoginComponents, so
     * their progress updates arrive here too and are dropped.
     */
    @Override
    public void onLoginUpdate(LoginStatusEvent event) {

        // Only send status updates while no reconnect is running
        if (mReconnectThread == null) {
            mEventHandler.sendEvent(event);
        }
    }

    /**
     * Has three branches. First, before any success and outside appliance mode, a failure inside
     * the retry window is retried unless its status is one of the five listed. For example, a
     * failure 10000 ms after login with a 30000 ms window retries. Second, after a success, any
     * status is retried when force reconnect is on, including invalid credentials. Third, anything
     * else is passed to listeners.
     */
    @Override
    public void onLoginFailed(LoginStatusEvent event) {

        // Retry within the initial retry time unless the failure cannot be fixed by retrying
        if ((
                !mSuccessfulLogin &&
                !mApplianceMode &&
                System.currentTimeMillis() - mLoginTime < mInitialRetryTime
            ) &&
            (
                event.getLoginStatus() != LoginStatusEvent.LoginStatus.EPSW_ERR_INVALID_CREDS &&
                event.getLoginStatus() != LoginStatusEvent.LoginStatus.EPSW_ERR_INVALID_MODE &&
                event.getLoginStatus() != LoginStatusEvent.LoginStatus.VPN_ERR_NO_IMPL_FOR_OS &&
                event.getLoginStatus() != LoginStatusEvent.LoginStatus.VPN_ERR_ALREADY_RUNNING &&
                event.getLoginStatus() != LoginStatusEvent.LoginStatus.VPN_ERR_INVALID_EXEC_PATH
            )
        ) {
            LOGGER.debug("Initial retry " + (System.currentTimeMillis() - mLoginTime) + " < " + mInitialRetryTime);
            startEpswFailureReconnect();
        } else if (mSuccessfulLogin && !mApplianceMode && this.isForceReconnectEnabled()) {
            startEpswFailureReconnect();
        } else {
            mEventHandler.sendEvent(event);
        }
    }

    // +---------------------------------------------------------------------------------------------------------------+
    // | ReconnectThread helper methods                                                                                |
    // +---------------------------------------------------------------------------------------------------------------+

    private synchronized void startEpswFailureReconnect() {

        // Synchronized, and it does nothing while a thread exists, so only one reconnect runs at a
        // time. The wait value is 15000 ms at first. Once more than 120000 ms have passed since
        // the series began, it becomes 60000. For example, an attempt 130000 ms into a series gets
        // 60000.
        if (mReconnectThread == null) {
            if (mReconnectCount == 0) {
                mReconnectStartTime = System.currentTimeMillis();
            }

            long wait = 15_000;
            if (System.currentTimeMillis() - mReconnectStartTime > 120_000) {
                wait = 60_000;  // This makes it reconnect once per minute after 2 minutes of not reconnecting
            }

            LOGGER.debug("Starting reconnect... Try: " + mReconnectCount);
            mReconnectCount += 1;

            // Uses the credentials the LoginManager holds, not the ones passed to login.
            LoginComponents loginComponents = createLoginComponents(getLoginCredentials());
            // The callback clears the field, which lets the next failure start a new thread.
            mReconnectThread = new ReconnectThread(mSession, this, mLoginManager, loginComponents, wait, () -> mReconnectThread = null);
            mReconnectThread.start();
        }
    }

    /**
     * Each call replaces mGlobalApiErrorListener with a new instance. This object fills both
     * listener slots, and the shared initial listener list is passed as well.
     */
    private LoginComponents createLoginComponents(LoginCredentials loginCredentials) {

        mGlobalApiErrorListener = new GlobalApiErrorListener();
        return new LoginComponents(loginCredentials, this, this, mGlobalApiErrorListener, mInitialListeners);
    }

    // +---------------------------------------------------------------------------------------------------------------+
    // | VpnInfoListener                                                                                               |
    // +---------------------------------------------------------------------------------------------------------------+

    public void onVpnStatusChange(VpnStatus vpnStatus) {
        // not used
    }

    /**
     * Only logged. No event reaches listeners.
     */
    public void onVpnError(VpnError vpnError) {

        LOGGER.error("An error has occurred: " + vpnError);
    }

    // +---------------------------------------------------------------------------------------------------------------+
    // | EndpointListener                                                                                              |
    // +---------------------------------------------------------------------------------------------------------------+

    public void onEndpointAdded(Endpoint endpoint) {

        // Each endpoint callback is forwarded as the matching event, and dropped if there is no
        // event handler.
        if (mEventHandler != null) {
            mEventHandler.sendEvent(new EndpointAddedEvent(endpoint));
            LOGGER.debug("An endpoint has been added: " + endpoint);
        }
    }

    public void onEndpointRemoved(Endpoint endpoint) {

        if (mEventHandler != null) {
            // Same handling as onEndpointAdded, with a removed event.
            mEventHandler.sendEvent(new EndpointRemovedEvent(endpoint));
            LOGGER.debug("An endpoint has been removed: " + endpoint);
        }
    }

    public void onEndpointUpdated(Endpoint endpoint) {

        if (mEventHandler != null) {
            // Same handling as onEndpointAdded, with an update event.
            mEventHandler.sendEvent(new EndpointUpdateEvent(endpoint));
            LOGGER.debug("An endpoint has been updated: " + endpoint);
        }
    }
}
