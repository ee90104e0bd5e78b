/*
 * Builds the shared EdgeContext from the Preferences and RuntimeManager found in
 * ApplicationContext, then creates the UI services and registers them in ApplicationContext.
 * start() runs the whole sequence: build the context, create the services, attach them as event
 * listeners, start an update check, and log in when the runtime is a local EPSW runtime.
 * initializeListeners reads mEdgeContext, which only start() assigns, so it cannot run before
 * start(). The outcome is returned as a StartupHolder.
 */
package net.dalnovan.iws.ui.tasks;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.ActivityLoggerImpl;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws.ui.service.InvitationService;
import net.dalnovan.iws.ui.service.SystemNotificationService;
import net.dalnovan.iws.ui.service.UpdateService;
import net.dalnovan.iws.ui.service.UserMessageService;
import net.dalnovan.iws.ui.service.VideoDisplayService;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;
import net.dalnovan.iws_desktop_context.context.impl.EdgeContextBuilder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StartupTask {
    private static final Logger LOGGER = LogManager.getLogger(StartupTask.class);
    private final SystemArgs mSystemArgs;
    /**
     * Extra listener supplied by the caller; it may be null, in which case it is never subscribed.
     */
    private final EventListener mInitialEventListener;
    private InvitationService mInvitationService;
    private UserMessageService mUserMessageService;
    private VideoDisplayService mVideoDisplayService;
    private UpdateService mUpdateService;
    private SystemNotificationService mSystemNotificationService;
    private EdgeContext mEdgeContext;

    public StartupTask(SystemArgs systemArgs, EventListener initialEventListener) {
        mSystemArgs = systemArgs;
        mInitialEventListener = initialEventListener;
    }

    public StartupHolder start() {
        final Preferences preferences = ApplicationContext.get(Preferences.class);
        RuntimeManager runtimeManager = ApplicationContext.get(RuntimeManager.class);
        LOGGER.info("Starting Beacon application, version: " + runtimeManager.getVersion());
        // The converter renames screen-capture labels, for example "Capture screen 0" becomes
        // "Share Screen 1".
        mEdgeContext = new EdgeContextBuilder()
                .setActivityLogger(new ActivityLoggerImpl())
                .setPreferenceManager(preferences)
                .setRuntimeManager(runtimeManager)
                .setOptionalFfmpegStringConverter(new FfmpegStringConverter())
                .create();

        ApplicationContext.put(EdgeContext.class, mEdgeContext);

        LOGGER.debug("Initializing main services, ex. InvitationService, UserMessageService");
        mInvitationService = new InvitationService(runtimeManager);
        ApplicationContext.put(InvitationService.class, mInvitationService);
        mUserMessageService = new UserMessageService();
        ApplicationContext.put(UserMessageService.class, mUserMessageService);
        mUpdateService = new UpdateService();
        ApplicationContext.put(UpdateService.class, mUpdateService);
        // This uses SystemArgs.isLocalInstance, not the runtime check further down. Local
        // instances get no SystemNotificationService, so the field stays null, and
        // initializeListeners checks for that.
        if(!mSystemArgs.isLocalInstance()) {
            mSystemNotificationService= new SystemNotificationService();
            ApplicationContext.put(SystemNotificationService.class, mSystemNotificationService);
        }
        // Unlike the other services, this one is not put into ApplicationContext; it is only
        // subscribed as a listener.
        mVideoDisplayService = new VideoDisplayService();
        LOGGER.debug("Startup task, checking for updates");
        // Every service must exist before this call, because each one is subscribed here.
        initializeListeners();
        // This runs asynchronously, so start() continues without waiting for the update check.
        mEdgeContext.getUpdateManager().asyncCheckForUpdate(true, false);
        // Stays true when no login is attempted. Only a ServiceException clears it; any other
        // exception propagates out of start().
        boolean success = true;
        if (runtimeManager.isLocalEpswRuntime()) {
            LOGGER.debug("Starting Local runtime EPSW application");
            try {
                mEdgeContext.login(mSystemArgs.getUser(), mSystemArgs.getPassword(), mSystemArgs.getHost(), mSystemArgs.getPort());
            } catch (ServiceException er) {
                LOGGER.error("Failed Login!", er);
                success = false;
            }
        }

        // isLocal reports the EPSW runtime check, not SystemArgs.isLocalInstance.
        return new StartupHolder(success, runtimeManager.isLocalEpswRuntime());
    }

    /**
     * Calling this before start() throws a NullPointerException, because mEdgeContext is still
     * null.
     */
    public void initializeListeners() {
        LOGGER.debug("Initializing main listeners...");
        mEdgeContext.addEventLisntener(mInvitationService);
        mEdgeContext.addEventLisntener(mUserMessageService);
        mEdgeContext.addEventLisntener(mUpdateService);
        mEdgeContext.addEventLisntener(mVideoDisplayService);
        if (mSystemNotificationService != null) {
            mEdgeContext.addEventLisntener(mSystemNotificationService);
        }
        if (mInitialEventListener != null) {
            mEdgeContext.addEventLisntener(mInitialEventListener);
        }
    }
}
