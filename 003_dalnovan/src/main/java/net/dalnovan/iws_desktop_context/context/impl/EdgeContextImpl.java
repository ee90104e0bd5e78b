/*
 * Holds the desktop client's single endpoint session and the managers built around it, and turns
 * session, login, VPN, endpoint and MCPTT callbacks into events on one shared EventHandler. Call
 * initialize before most getters, which check for it through checkInit. Login runs asynchronously
 * through LoginManager, and its success callback stores the EPSession that the session-backed
 * getters read; until then those getters return empty strings or defaults. Preferences live under
 * the "configuration" group, numeric ones are clamped to ranges, and most setters broadcast a
 * matching event. The mLogout, mShutdown, mApplianceMode and mSuccessfulLogin flags decide whether
 * a lost or failed session starts a ReconnectThread or is reported.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import net.dalnovan.commons.DisconnectReason;
import net.dalnovan.commons.EPSession;
import net.dalnovan.commons.Login;
import net.dalnovan.commons.Role;
import net.dalnovan.commons.RuntimeType;
import net.dalnovan.commons.SessionStatus;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.listeners.EndpointListener;
import net.dalnovan.commons.mcptt.McpttListener;
import net.dalnovan.commons.listeners.SessionListener;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.LoginImplBuilder;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.message.ConduitControlAssociationStatus;
import net.dalnovan.commons.xml.message.GetTokenResponse;
import net.dalnovan.commons.xml.message.McpttAudioTx;
import net.dalnovan.commons.xml.message.McpttAudioTxResponse;
import net.dalnovan.commons.xml.message.UserMessage;
import net.dalnovan.commons.xml.message.ValidateTokenResponse;
import net.dalnovan.commons.xml.message.client.Invitation;
import net.dalnovan.commons.xml.message.client.SipAddrReceived;
import net.dalnovan.ffmpeg_controller.FfmpegFactory;
import net.dalnovan.iws_desktop_context.backend.autostart.SystemAutoStart;
import net.dalnovan.iws_desktop_context.backend.autostart.SystemAutoStartBuilder;
import net.dalnovan.iws_desktop_context.backend.event.AutoHidePanelEvent;
import net.dalnovan.iws_desktop_context.backend.event.EndpointAddedEvent;
import net.dalnovan.iws_desktop_context.backend.event.EndpointRemovedEvent;
import net.dalnovan.iws_desktop_context.backend.event.EndpointUpdateEvent;
import net.dalnovan.iws_desktop_context.backend.event.ForceReconnectConfigEvent;
import net.dalnovan.iws_desktop_context.backend.event.GetTokenEvent;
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
 * Registers itself as the session, login, VPN, endpoint and MCPTT listener, so this one instance
 * is passed into the login components and receives every callback that the methods below turn into
 * events or reconnects.
 */
class EdgeContextImpl
        implements EdgeContext, SessionListener, LoginListener, VpnInfoListener, EndpointListener, McpttListener {

    private static final Log LOGGER = LogFactory.getLog(EdgeContextImpl.class);

    /**
     * Resolved in the constructor and final, so auto-start queries work before initialize has run.
     */
    private final SystemAutoStart mSystemAutoStart;
    private EventHandler mEventHandler;
    /**
     * Null until the first login succeeds or the direct remote login returns. onLoginSuccess
     * replaces it after a full reconnect, and a non-null value there marks a relogin rather than a
     * first login.
     */
    private EPSession mSession;
    private LoginManager mLoginManager;
    /**
     * Created lazily by getWorkspaceContext and kept across reconnects; reinitialize hands it the
     * current session instead of rebuilding it.
     */
    private WorkspaceContextImpl mWorkspaceContext;
    private GlobalApiErrorListener mGlobalApiErrorListener;
    /**
     * Filled in initialize with a GlobalEventListener and passed to every Login and
     * LoginComponents, so first logins and reconnects start with the same message listeners.
     */
    private List<XmlMessageEventListener> mInitialListeners;
    private AudioManager mAudioManager;
    private InvitationManagerImpl mInvitationManager;
    private UpdateManagerImpl mUpdateManager;
    private EdgeContextParameters mContextParameters;
    private ActivityLogger mActivityLogger;
    /**
     * Stays null when the platform library is unsupported; the prevent-sleep getters and setter
     * test for that null.
     */
    private SystemSleep mSystemSleep;


    /**
     * Set as the last step of initialize; checkInit throws until then.
     */
    private boolean mInit;
    private boolean mShutdown = false;
    /**
     * Starts true so no disconnect triggers a reconnect before any login. Both login methods clear
     * it; cancelLogin, logout and shutdown set it again.
     */
    private boolean mLogout = true;
    /**
     * Once a session has been established, onLoginFailed stops treating failures as initial
     * retries and reconnects only when force reconnect is enabled.
     */
    private boolean mSuccessfulLogin = false;
    /**
     * Set only by the direct remote login. It turns off both reconnect paths, in onDisconnect and
     * onLoginFailed.
     */
    private boolean mApplianceMode;
    /**
     * Attempts since the last successful login; onLoginSuccess resets it. A value of 0 makes
     * startEpswFailureReconnect record a new start time.
     */
    private int mReconnectCount;
    /**
     * Non-null while a reconnect attempt is pending. The callback given to the thread clears it,
     * and startEpswFailureReconnect starts nothing while it is set.
     */
    private ReconnectThread mReconnectThread;
    /**
     * Start of the current reconnect series, used to switch from the short to the long retry wait
     * after two minutes.
     */
    private long mReconnectStartTime;
    /**
     * Window in milliseconds, measured from mLoginTime, during which failed first logins are
     * retried instead of reported.
     */
    private long mInitialRetryTime;
    private long mLoginTime;


    /**
     * Only stores the parameters and resolves auto-start; every other manager waits for
     * initialize.
     */
    EdgeContextImpl(EdgeContextParameters parameters, EventHandler eventHandler) {
        mEventHandler = eventHandler;
        mContextParameters = parameters;
        mSystemAutoStart = SystemAutoStartBuilder.get(mContextParameters.getRuntimeManager());
    }

    /**
     * Builds the managers in a fixed order. The event handler is started before any manager that
     * receives it is constructed, and the update manager is initialized before the context is
     * marked ready.
     */
    protected void initialize() {

        mEventHandler.start();
        mLoginManager = new LoginManagerImpl(mContextParameters.getPreferenceManager());
        mInvitationManager = new InvitationManagerImpl(mEventHandler);
        mAudioManager = new AudioManagerImpl(this, mContextParameters.getRuntimeManager(),
                mEventHandler, mContextParameters.getPreferenceManager());
        mInitialListeners = new ArrayList<>();
        mInitialListeners.add(new GlobalEventListener());
        mUpdateManager = new UpdateManagerImpl(mEventHandler, mContextParameters.getRuntimeManager(),
                mContextParameters.getPreferenceManager(), new UpdateServiceImpl());
        mActivityLogger = mContextParameters.getActivityLogger();
        if (mActivityLogger == null) {
            LOGGER.warn("No ActivityLogger was provided! using empty logger!");
            // Falls back to a no-op logger so getActivityLogger never returns null after
            // initialize.
            mActivityLogger = new MockActivityLogger();
        }
        mUpdateManager.initialize();

        try {
            mSystemSleep = SystemSleepBuilder.get();
            // isPreventSystemSleep returns false while mSystemSleep is null, so the saved
            // preference is applied only because the assignment on the previous line happens
            // first.
            mSystemSleep.setPreventSystemSleep(isPreventSystemSleep());
        } catch (LibraryUnsupportedException e) {
            mSystemSleep = null;
            LOGGER.warn("SystemSleep library not supported on platform");
        }

        // Set last, so getters guarded by checkInit still throw until every manager above exists.
        mInit = true;
    }

    @Override
    public WorkspaceContext getWorkspaceContext() {
        if (mSession == null) {
            throw new IllegalStateException("Login must complete before getting the workspace context");
        }
        if (mWorkspaceContext == null) {
            mWorkspaceContext = new WorkspaceContextImpl(this, mSession, mEventHandler, mAudioManager,
                    mContextParameters, mInvitationManager);
            mWorkspaceContext.init();
        }
        return mWorkspaceContext;
    }

    @Override
    public ActivityLogger getActivityLogger() {
        checkInit();
        return mActivityLogger;
    }

    @Override
    public UpdateManager getUpdateManager() {
        checkInit();
        if (mUpdateManager == null) {
            LOGGER.warn("UpdateManager was null on getUpdateManager");
            mUpdateManager = new UpdateManagerImpl(mEventHandler, mContextParameters.getRuntimeManager(),
                    mContextParameters.getPreferenceManager(), new UpdateServiceImpl());
            mUpdateManager.initialize();
        }
        return mUpdateManager;
    }

    @Override
    public void login(LoginCredentials loginCredentials) {
        // A zero retry window means onLoginFailed never retries a first login, because the elapsed
        // time can never be below 0.
        login(loginCredentials, 0);
    }

    @Override
    public void login(LoginCredentials loginCredentials, long initialRetryTime) {
        checkInit();
        mLogout = false;
        mLoginTime = System.currentTimeMillis();
        mInitialRetryTime = initialRetryTime;
        LOGGER.debug("Requesting asyncLogin... Using retry time of " + initialRetryTime + "ms");
        mGlobalApiErrorListener = new GlobalApiErrorListener();
        mLoginManager.asyncLogin(createLoginComponents(loginCredentials), 10);
    }

    @Override
    public void login(String user, String pass, String apiIp, int port)
            throws ServiceException{
        mLogout = false;
        mApplianceMode = true;
        mGlobalApiErrorListener = new GlobalApiErrorListener();
        Login login = (new LoginImplBuilder())
                .setType(RuntimeType.JAVA)
                .setRole(Role.ANY)
                .setApiErrorListener(mGlobalApiErrorListener)
                .setSessionListener(this)
                .setInitialMessageListeners(mInitialListeners)
                .createLoginImpl();
        LOGGER.debug("Login created: " + login);
        // Blocks until the remote connect returns a session or throws; the endpoint callback is
        // registered only after that.
        mSession = login.epswRemoteConnect(user, pass, apiIp, port);
        mSession.getEndpointManager().addEndpointCallback(this);
        mSuccessfulLogin = true;
    }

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
        if (mInvitationManager != null) {
            mInvitationManager.stop();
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
        } else {
            if (mSession != null) {
                LOGGER.warn("Endpoint session will not be shutdown because status is: " + mSession.getSessionStatus());
            } else {
                LOGGER.warn("Endpoint session will not be shutdown because it is null");
            }
        }
        if (mLoginManager != null) {
            mLoginManager.shutdown();
        }
        if (mUpdateManager != null) {
            mUpdateManager.shutdown();
        }
        // Tears down the process-wide audio device checker singleton as the final step.
        AudioDeviceChecker.getInstance().destroy();
        LOGGER.debug("Context shutdown complete");
    }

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

    @Override
    public void removeAllEventListeners() {
        // Has no checkInit guard, since the event handler is supplied in the constructor.
        mEventHandler.clear();
    }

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

    @Override
    public String getXmlGateway() {
        checkInit();
        String xmlGateway = "";
        RuntimeManager runtimeManager = mContextParameters.getRuntimeManager();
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

    @Override
    public String getServerVersion() {
        checkInit();
        if (mSession == null) {
            return "";
        }
        String version = mSession.getSessionData().getServerVersion();
        if (version == null) {
            return "";
        }
        return version;
    }

    @Override
    public String getEpswBigDataOverride() {
        return mSession.getSessionData().getBigDataServer();
    }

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


    @Override
    public List<Invitation> getOutstandingInvitations() {
        checkInit();
        return mInvitationManager.getOutstandingInvitations();
    }

    @Override
    public void acceptInvite(Invitation invitation) {
        checkInit();
        mInvitationManager.acceptInvite(mSession, invitation);
    }

    @Override
    public void rejectInvite(Invitation invitation) {
        checkInit();
        mInvitationManager.rejectInvite(mSession, invitation);

    }

    @Override
    public void blockInvite(Invitation invitation) {
        checkInit();
        mInvitationManager.blockInvite(mSession, invitation);
    }

    @Override
    public void ignoreInvite(Invitation invitation) {
        checkInit();
        mInvitationManager.ignoreInvite(mSession, invitation);
    }

    @Override
    public boolean isSharingVideoAllowed() {
        checkInit();
        boolean flag = false;
        RuntimeManager runtimeManager = mContextParameters.getRuntimeManager();
        if (mSession != null && FfmpegFactory.getFfmpegCommand(runtimeManager.getFfmpegDir())
                .isAvailable()) {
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
     * May return null before login.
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

    @Override
    public boolean isDebugEnabled() {
        boolean enabled = false;
        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            String debug = preferenceManager.getPreference("configuration",
                    "application.debug");
            enabled = Boolean.parseBoolean(debug);
        }
        return enabled;
    }

    @Override
    public void setDebugEnabled(boolean enabled) {
        LOGGER.debug("Updating Debug to: [" + enabled + "]");
        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            preferenceManager.setPreference("configuration", "application.debug",
                    Boolean.toString(enabled));
        }
    }


    @Override
    public float getProceedToneVolume() {
        float volume = -25.0f;
        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            String volumeS = preferenceManager.getPreference("configuration",
                    "tx.proceed.tone.volume");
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

    @Override
    public void setProceedToneVolume(float dbVolume) {
        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            float finalVolume;
            if (dbVolume < -50f) {
                finalVolume = -50f;
            } else if (dbVolume > 0f) {
                finalVolume = 0f;
            } else {
                finalVolume = dbVolume;
            }
            preferenceManager.setPreference("configuration",
                    "tx.proceed.tone.volume", Float.toString(finalVolume));
        }
    }

    @Override
    public boolean isProceedToneMute() {
        return getProceedToneVolume() <= -50;
    }


    @Override
    public double getTextScaleSize() {
        double size = 1;
        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            String sizeString = preferenceManager.getPreference("configuration",
                    "text.scale.size");
            if (sizeString != null) {
                try {
                    double temp = Double.parseDouble(sizeString);
                    if (temp >= 0.75 && temp <= 2f) {
                        size = temp;
                    }
                } catch (NumberFormatException e) {
                    LOGGER.error("Unable to parse text scale size", e);
                }
            }
        }
       return size;
    }

    @Override
    public void setTextScaleSize(double size) {
        double finalSize = 1;
        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            if (size < 0.75) {
                finalSize = 0.75;
            } else if (size > 2.0) {
                finalSize = 2.0;
            } else {
                finalSize = size;
            }
            preferenceManager.setPreference("configuration",
                    "text.scale.size", Double.toString(finalSize));
        }
        mEventHandler.sendEvent(new TextScaleEvent(finalSize));
    }

    @Override
    public TimeZone getTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            String timeZoneString = preferenceManager.getPreference("configuration",
                    "time.zone.id");
            if (!StringUtils.isEmpty(timeZoneString)) {
                timeZone = TimeZone.getTimeZone(timeZoneString);
            }
        }
        return timeZone;
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            preferenceManager.setPreference("configuration",
                    "time.zone.id", timeZone.getID());
        }
        mEventHandler.sendEvent(new TimeZoneEvent(timeZone));
    }

    @Override
    public String getMaxVideoBitrate() {
        checkInit();
        String maxVideoBitrate = "";
        if (mSession != null) {
            maxVideoBitrate = mSession.getSessionData().getMaxVideoBitrate();
        }
        return maxVideoBitrate;
    }

    @Override
    public void reportLocation(double latitude, double longitude) {
        checkInit();
        Endpoint endpoint = getOurEndpoint();
        if (endpoint != null) {
            endpoint.setLocation(latitude + "," + longitude);
            mEventHandler.sendEvent(new MapGeoLocationChangedEvent(endpoint));
        }

        if (mSession != null) {
            try {
                if (isLocationSharing()) {
                    mSession.reportLocation(latitude, longitude);
                } else {
                    mSession.clearLocation();
                }
            } catch (Exception e) {
               // ignore
            }
        }
    }

    @Override
    public boolean isLocationSharing() {
        boolean flag = false;
        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            flag = Boolean.parseBoolean(preferenceManager.getPreference("configuration",
                    "location.share.value"));
        }
        return flag;
    }

    @Override
    public void setLocationSharing(boolean locationSharing) {
        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            preferenceManager.setPreference("configuration",
                    "location.share.value", Boolean.toString(locationSharing));
        }
        if (locationSharing) {
            setLocationPrompting(true);
        } else if (mSession != null) {
            try {
                mSession.clearLocation();
            } catch (ServiceException e) {
                // ignore
            }
        }
        mEventHandler.sendEvent(new LocationSharingEvent(locationSharing));
    }

    @Override
    public boolean isLocationPrompting() {
        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager == null) {
            return true;
        } else {
            return !Boolean.parseBoolean(preferenceManager.getPreference("configuration",
                    "location.suppress.prompt"));
        }
    }


    @Override
    public void setLocationPrompting(boolean prompt) {
        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager == null) { return; }
        preferenceManager.setPreference("configuration",
                "location.suppress.prompt", Boolean.toString(!prompt));
    }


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

    @Override
    public boolean isForceReconnectEnabled() {
        boolean flag = false;
        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            flag = Boolean.parseBoolean(preferenceManager.getPreference("configuration",
                    "force.reconnect"));
        }
        return flag;
    }

    @Override
    public void setForceReconnectEnabled(boolean forceReconnect) {
        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            preferenceManager.setPreference("configuration",
                    "force.reconnect", Boolean.toString(forceReconnect));
        }
        mEventHandler.sendEvent(new ForceReconnectConfigEvent(forceReconnect));
    }


    @Override
    public boolean isPreventSystemSleepSupported() {
        return mSystemSleep != null;
    }

    @Override
    public boolean isPreventSystemSleep() {
        boolean flag = false;
        if (mSystemSleep != null) {
            PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
            if (preferenceManager != null) {
                flag = Boolean.parseBoolean(preferenceManager.getPreference("configuration",
                        "prevent.system.sleep"));
            }
        }
        return flag;
    }

    @Override
    public void setPreventSystemSleep(boolean preventSystemSleep) {
        if (mSystemSleep != null) {
            PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
            if (preferenceManager != null) {
                preferenceManager.setPreference("configuration",
                        "prevent.system.sleep", Boolean.toString(preventSystemSleep));
            }
            mSystemSleep.setPreventSystemSleep(preventSystemSleep);
        }
        mEventHandler.sendEvent(new PreventSystemSleepEvent(preventSystemSleep));
    }

    @Override
    public void setAutoHidePanel(String panelName, boolean hide) {
        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            preferenceManager.setPreference("configuration",
                    "auto.hide.panel." + panelName, Boolean.toString(hide));
        }
        mEventHandler.sendEvent(new AutoHidePanelEvent(panelName, hide));
    }

    @Override
    public boolean isAutoHidePanel(String panelName, boolean defaultValue) {
        boolean value = defaultValue;
        PreferenceManager preferenceManager = mContextParameters.getPreferenceManager();
        if (preferenceManager != null) {
            String valueString = preferenceManager.getPreference("configuration",
                    "auto.hide.panel." + panelName);
            if (valueString != null) {
                value = Boolean.parseBoolean(valueString);
            }
        }
        return value;
    }

    public void onConduitControlAssociation(ConduitControlAssociationStatus status) {

    }

    public void onSessionStatusChange(SessionStatus previousStatus, SessionStatus currentStatus) {
        LOGGER.debug("Session status changed from [" + previousStatus + "] to [" + currentStatus + "]");
    }

    /**
     * Reconnects only when the context is not shut down, not logged out, not in appliance mode and
     * force reconnect is on. Otherwise DISCONNECTED is sent only when force reconnect is off, so a
     * disconnect after logout with force reconnect on sends nothing here; logout has already sent
     * its own DISCONNECTED.
     */
    public void onDisconnect(DisconnectReason reason, String suggestedMessage) {
        LOGGER.warn("OnDisconnect is called with reason: " + suggestedMessage);
        if (!mShutdown && !mLogout && !mApplianceMode && isForceReconnectEnabled()) {
            mEventHandler.sendEvent(new SessionStatusEvent(SessionStatusEvent.Status.RECONNECTING));
            startEpswFailureReconnect();
        } else {
            if (!isForceReconnectEnabled()) {
                mEventHandler.sendEvent(new SessionStatusEvent(SessionStatusEvent.Status.DISCONNECTED,
                        reason, suggestedMessage));
            }
        }

    }

    /**
     * The session recovered by itself, so the existing session object is kept and only the
     * workspace is re-pointed before RECONNECTED is announced.
     */
    public void onReconnected() {
        reinitialize();
        mEventHandler.sendEvent(new SessionStatusEvent(SessionStatusEvent.Status.RECONNECTED));
        LOGGER.info("Reconnected successully");
    }

    public void onReconnecting() {
        mEventHandler.sendEvent(new SessionStatusEvent(SessionStatusEvent.Status.RECONNECTING));
        LOGGER.warn("Reconnecting...");
    }

    /**
     * Invitation callbacks are handed straight to the invitation manager, which keeps the
     * outstanding list.
     */
    public void onInvite(Invitation invitation) {
        mInvitationManager.onInvite(invitation);
    }

    public void onMissedInvite(String incidentNetId) {
        mInvitationManager.onMissedInvite(incidentNetId);
    }

    public void onCanceledInvite(String incidentNetId) {
        mInvitationManager.onCanceledInvite(incidentNetId);
    }

    /**
     * Audio for the received SIP address is connected in this client only when the EPSW runtime is
     * not local; a local runtime or a missing audio manager skips the connect.
     */
    public void onSipAddrReceived(SipAddrReceived sipAddr) {
        RuntimeManager runtimeManager = mContextParameters.getRuntimeManager();
        if (runtimeManager != null) {
            LOGGER.debug("SIP Addr rececieved, starting playback through client: " + !runtimeManager.isLocalEpswRuntime());
            if (!runtimeManager.isLocalEpswRuntime() && mAudioManager != null) {
                mAudioManager.connect(sipAddr);
            }
        }
    }

    /**
     * The user message, token and token-validation callbacks are each forwarded unchanged as
     * events.
     */
    public void onUserMessage(UserMessage userMessage) {
        mEventHandler.sendEvent(new UserMessageEvent(userMessage));
        LOGGER.debug("New UserMessage: " + userMessage);
    }

    public void onGetTokenResponse(GetTokenResponse getTokenResponse) {
        LOGGER.debug("Received a token response from EPSW.");
        mEventHandler.sendEvent(new GetTokenEvent(getTokenResponse));
    }

    public void onValidateTokenRespnse(ValidateTokenResponse validateTokenResponse) {
        LOGGER.debug("Received a validate token response with result: " + validateTokenResponse.getStatus());
        mEventHandler.sendEvent(new ValidateTokenEvent(validateTokenResponse));
    }

    /**
     * MCPTT floor request from EPSW: the microphone follows it, as on a PTT press or release, and
     * the answer grants the floor when transmitting was asked for.
     */
    @Override
    public void onMcpttAudioTx(McpttAudioTx intent) {
        LOGGER.debug("MCPTTAudioTx for " + intent.getUri() + " enabled: " + intent.isEnabled());
        // The microphone is switched before replying, so the audio state has already changed even
        // if the answer below fails to send.
        if (intent.isEnabled()) {
            mAudioManager.startTransmitting();
        } else {
            mAudioManager.stopTransmitting();
        }
        McpttAudioTxResponse response = new McpttAudioTxResponse();
        // The granted flag mirrors the request, so a release is answered with false.
        response.setFloorGranted(intent.isEnabled());
        try {
            mSession.getMcpttManager().sendMcpttAudioTxResponse(response);
        } catch (ServiceException e) {
            // A failed reply is only logged; nothing is retried.
            LOGGER.error("Unable to answer MCPTTAudioTx", e);
        }
    }

    @Override
    public void onLoginSuccess(EPSession session) {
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
        mSession =  session;
        try {
            LOGGER.debug("Adding endpoint listener to session...");
            mSession.getEndpointManager().addEndpointCallback(this);
        } catch (ServiceException e) {
           LOGGER.error("Unable to add endpoint listener!", e);
        }
        // A logout or cancel that arrived while the login was in flight wins: the new session is
        // shut down at once and nothing is announced.
        if (mLogout) {
            LOGGER.debug("Logout triggered on successful login. Logout...");
            mSession.shutdown();
        } else {
            if (notifyReconnect) {
                reinitialize();
                mEventHandler.sendEvent(new SessionStatusEvent(SessionStatusEvent.Status.RECONNECTED));
            }
        }
    }

    @Override
    public void onLoginUpdate(LoginStatusEvent event) {
        if (mReconnectThread == null) {
            mEventHandler.sendEvent(event);
        }
    }

    @Override
    public void onLoginFailed(LoginStatusEvent event) {
        if (!mSuccessfulLogin && !mApplianceMode && System.currentTimeMillis() - mLoginTime < mInitialRetryTime
                && event.getLoginStatus() != LoginStatusEvent.LoginStatus.EPSW_ERR_INVALID_CREDS
                && event.getLoginStatus() != LoginStatusEvent.LoginStatus.EPSW_ERR_INVALID_MODE
                && event.getLoginStatus() != LoginStatusEvent.LoginStatus.VPN_ERR_NO_IMPL_FOR_OS
                && event.getLoginStatus() != LoginStatusEvent.LoginStatus.VPN_ERR_ALREADY_RUNNING
                && event.getLoginStatus() != LoginStatusEvent.LoginStatus.VPN_ERR_INVALID_EXEC_PATH) {
            LOGGER.debug("Initial retry " + (System.currentTimeMillis()-mLoginTime) + " < " + mInitialRetryTime);
            startEpswFailureReconnect();
        } else {
            if (mSuccessfulLogin && !mApplianceMode && isForceReconnectEnabled()) {
                startEpswFailureReconnect();
            } else {
                mEventHandler.sendEvent(event);
            }
        }
    }

    /**
     * Synchronized, and it returns at once while a thread is pending, so at most one reconnect
     * runs from here. The wait is 15000 ms until two minutes have passed since the first attempt,
     * then 60000 ms; for example, 130 s into a series the wait is 60000. The count resets only on
     * success, so the series keeps its start time across attempts.
     */
    private synchronized void startEpswFailureReconnect() {
        if (mReconnectThread == null) {
            if (mReconnectCount == 0) {
                mReconnectStartTime = System.currentTimeMillis();
            }
            long wait = 15000;
            if (System.currentTimeMillis()-mReconnectStartTime > 120000) {
                wait = 60000;
            }

            LOGGER.debug("Starting reconnect... Try: " + mReconnectCount);
            mReconnectCount++;
            // Credentials come from LoginManager through getLoginCredentials, not from the
            // original login call.
            LoginComponents loginComponents = createLoginComponents(getLoginCredentials());
            mReconnectThread = new ReconnectThread(mSession, this, mLoginManager, loginComponents, wait,
                    () -> mReconnectThread = null);
            mReconnectThread.start();
        }
    }

    /**
     * Each call replaces mGlobalApiErrorListener with a new instance and passes this context in
     * both listener slots, together with the shared initial message listeners.
     */
    private LoginComponents createLoginComponents(LoginCredentials loginCredentials) {
        mGlobalApiErrorListener = new GlobalApiErrorListener();
        return new LoginComponents(loginCredentials, this, this,
                mGlobalApiErrorListener, mInitialListeners);
    }

    /**
     * VPN status changes are ignored; VPN errors below are only logged.
     */
    public void onVpnStatusChange(VpnStatus vpnStatus) {

    }

    public void onVpnError(VpnError vpnError) {
        LOGGER.error("An error has occurred: "  + vpnError);
    }

    /**
     * Endpoint changes become events only when an event handler is present; nothing is sent when
     * it is null.
     */
    public void onEndpointAdded(Endpoint endpoint) {
        if (mEventHandler != null) {
            mEventHandler.sendEvent(new EndpointAddedEvent(endpoint));
            LOGGER.debug("An endpoint has been added: " + endpoint);
        }
    }

    public void onEndpointRemoved(Endpoint endpoint) {
        if (mEventHandler != null) {
            mEventHandler.sendEvent(new EndpointRemovedEvent(endpoint));
            LOGGER.debug("An endpoint has been removed: " + endpoint);
        }
    }

    public void onEndpointUpdated(Endpoint endpoint) {
        if (mEventHandler != null) {
            mEventHandler.sendEvent(new EndpointUpdateEvent(endpoint));
            LOGGER.debug("An endpoint has been updated: " + endpoint);
        }
    }

}
