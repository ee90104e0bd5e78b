/*
 * Bootstraps the desktop application by loading properties from the runtime directory, then
 * building preferences, the runtime manager, the locale and an EdgeContext, registering each in
 * ApplicationContext under its class. The main services are then created, most of them registered
 * the same way, and all are subscribed to the EdgeContext as event listeners. After that wiring,
 * an asynchronous update check starts. For a local EPSW runtime, the task also logs in with the
 * credentials from SystemArgs. A login failure is reported through the returned StartupHolder
 * rather than thrown.
 */
package net.dalnovan.iws.ui.tasks;

import java.util.Locale;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.properties.PropertiesFactory;
import net.dalnovan.iws.application.properties.PropertiesManager;
import net.dalnovan.iws.ui.ActivityLoggerImpl;
import net.dalnovan.iws.ui.RuntimeManagerImpl;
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
     * May be null; when present it is subscribed after all built-in services.
     */
    private final EventListener mInitialEventListener;
    private InvitationService mInvitationService;
    private UserMessageService mUserMessageService;
    private VideoDisplayService mVideoDisplayService;
    private UpdateService mUpdateService;
    /**
     * Stays null for a local instance, which initializeListeners checks before subscribing.
     */
    private SystemNotificationService mSystemNotificationService;
    private EdgeContext mEdgeContext;

    public StartupTask(SystemArgs systemArgs, EventListener initialEventListener) {
        mSystemArgs = systemArgs;
        mInitialEventListener = initialEventListener;
    }

    /**
     * The success flag is false only when the local EPSW login throws ServiceException; any other
     * exception propagates to the caller.
     */
    public StartupHolder start() {
        PropertiesManager propertiesManager = initializeProperties();

        // Preferences are built on the PropertiesManager, so properties must be loaded first.
        Preferences preferences = new Preferences(propertiesManager);
        preferences.initialize();
        ApplicationContext.put(Preferences.class, preferences);

        RuntimeManager runtimeManager = new RuntimeManagerImpl(mSystemArgs);
        ApplicationContext.put(RuntimeManager.class, runtimeManager);

        LOGGER.info("Starting Dalnovan application, version: " + runtimeManager.getVersion());
        // The locale comes from the runtime manager, so this must follow its creation.
        initializeLocale(runtimeManager);

        // The EdgeContext takes the preferences and runtime manager, so it is built only after
        // both exist.
        mEdgeContext = new EdgeContextBuilder().setActivityLogger(new ActivityLoggerImpl())
                .setPreferenceManager(preferences).setRuntimeManager(runtimeManager)
                .setOptionalFfmpegStringConverter(new FfmpegStringConverter()).create();
        ApplicationContext.put(EdgeContext.class, mEdgeContext);

        LOGGER.debug("Initializing main services, ex. InvitationService, UserMessageService");

        mInvitationService = new InvitationService(runtimeManager);
        ApplicationContext.put(InvitationService.class, mInvitationService);

        mUserMessageService = new UserMessageService();
        ApplicationContext.put(UserMessageService.class, mUserMessageService);

        mUpdateService = new UpdateService();
        ApplicationContext.put(UpdateService.class, mUpdateService);

        // System notifications are created only for a non-local instance.
        if (!mSystemArgs.isLocalInstance()) {
            mSystemNotificationService = new SystemNotificationService();
            ApplicationContext.put(SystemNotificationService.class, mSystemNotificationService);
        }

        // Unlike the other services, this one is not put into ApplicationContext; it is only
        // subscribed as a listener below.
        mVideoDisplayService = new VideoDisplayService();

        LOGGER.debug("Startup task, checking for updates");

        // Subscribing here means every service is already listening before the asynchronous update
        // check begins.
        initializeListeners();

        mEdgeContext.getUpdateManager().asyncCheckForUpdate(true, false);

        // Stays true for non-local runtimes, where no login is attempted.
        boolean success = true;

        if (runtimeManager.isLocalEpswRuntime()) {
            LOGGER.debug("Starting Local runtime EPSW application");
            try {
                mEdgeContext.login(mSystemArgs.getUser(), mSystemArgs.getPassword(),
                        mSystemArgs.getHost(), mSystemArgs.getPort());
            } catch (ServiceException er) {
                LOGGER.error("Failed Login!", er);
                success = false;
            }
        }

        return new StartupHolder(success, runtimeManager.isLocalEpswRuntime());
    }

    /**
     * Relies on start() having assigned mEdgeContext and the service fields.
     */
    public void initializeListeners() {
        LOGGER.debug("Initializing main listeners...");
        mEdgeContext.addEventLisntener(mInvitationService);
        mEdgeContext.addEventLisntener(mUserMessageService);
        mEdgeContext.addEventLisntener(mUpdateService);
        mEdgeContext.addEventLisntener(mVideoDisplayService);
        if (mSystemNotificationService != null) mEdgeContext.addEventLisntener(mSystemNotificationService);
        if (mInitialEventListener != null) mEdgeContext.addEventLisntener(mInitialEventListener);
    }

    private PropertiesManager initializeProperties() {
        LOGGER.debug("Initializing properties");
        // The file name is joined to the runtime directory, so "/opt/app" yields
        // "/opt/app/.properties".
        PropertiesManager propertiesManager = PropertiesFactory.create(mSystemArgs.getRuntimeDirectory() + "/" + ".properties");
        ApplicationContext.put(PropertiesManager.class, propertiesManager);
        return propertiesManager;
    }

    private void initializeLocale(RuntimeManager runtimeManager) {
        LOGGER.debug("Initializing Locale");
        // Registers en_US and pt_BR as the available locales before the runtime's locale is
        // selected.
        I18N.addLocale(new Locale("en", "US"), new Locale("pt", "BR"));

        Locale locale = runtimeManager.getLocale();
        LOGGER.debug("Using locale: " + locale.toString());

        I18N.setLocale(locale);
    }

}
