/*
 * Boots and runs the JavaFX desktop client. init() runs before start() and sets up logging, native
 * libraries, browser settings, preferences and locale. If it wins the single-instance lock, it
 * registers shared services in ApplicationContext, runs the startup task and holds the splash
 * screen. start() then shows either an already-running dialog or the next required window: a
 * failure dialog, the main window, or the login dialog. As an event listener, the class moves
 * between the login dialog and the main window on login, logout and update events. stop() and a
 * JVM shutdown hook both reach destroyServices(), and the volatile mDestroyed flag keeps that
 * teardown from running twice.
 */
package net.dalnovan.iws.ui;

import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.application.Preloader;
import javafx.beans.binding.StringBinding;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.ResourceLoader;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.application.application.AppLogger;
import net.dalnovan.iws.application.application.IAppLogger;
import net.dalnovan.iws.application.properties.PropertiesFactory;
import net.dalnovan.iws.application.properties.PropertiesManager;
import net.dalnovan.iws.jxbrowser.ChromiumBrowserService;
import net.dalnovan.iws.ui.blinker.Blinker;
import net.dalnovan.iws.ui.dialogs.AppAlreadyRunningDialog;
import net.dalnovan.iws.ui.dialogs.ConfirmQuitDialog;
import net.dalnovan.iws.ui.dialogs.FailedToStartAppDialog;
import net.dalnovan.iws.ui.dialogs.TitleMessageDialog;
import net.dalnovan.iws.ui.dialogs.TitleStyle;
import net.dalnovan.iws.ui.dialogs.location.LocationSharingPrompt;
import net.dalnovan.iws.ui.dialogs.login.LoginDialog;
import net.dalnovan.iws.ui.dialogs.update.UpdateRunningLogoutWarnDialog;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws.ui.prefrences.WindowPreference;
import net.dalnovan.iws.ui.service.DialogService;
import net.dalnovan.iws.ui.service.HotKeyService;
import net.dalnovan.iws.ui.service.LoginEventToString;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws.ui.service.UiInfoService;
import net.dalnovan.iws.ui.tasks.StartupHolder;
import net.dalnovan.iws.ui.tasks.StartupTask;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.LoginStatusEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.backend.sip.JniLibraryLoader;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.LoginCredentials;
import net.dalnovan.iws_desktop_context.context.OSValidator;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Application extends javafx.application.Application implements WindowPreference, EventListener {

    /**
     * Static because the static start() sets it before launch() creates the instance whose init()
     * reads it.
     */
    private static SystemArgs mSystemArgs;
    private static LockFile mLockFile;
    private static IAppLogger sApp;
    private static Logger sLogger;
    private LoginDialog mLoginDialog;
    private StartupHolder mStartupHolder;
    private StartupTask mStartupTask;
    private PrimaryStageService mPrimaryStageService;
    private Blinker mBlinker;
    /**
     * Set by update events in onEvent and read by startNextRequiredWindow, which holds back the
     * login dialog until an update status has arrived.
     */
    private boolean mUpdateStatusReceived;
    private boolean mUpdateUnavailable;

    /**
     * Guards showLoginDialog against showing twice; onLogout clears it so the next login can
     * appear.
     */
    private boolean mHasLoginDialogBeenDisplayed;
    /**
     * Never cleared, so once login has been shown, later returns to login no longer wait for
     * update status.
     */
    private boolean mHasLoginBeenShownOnce;
    private boolean mMainStageOpen;
    private boolean mHasTriedAutoLogin;
    /**
     * Volatile because the shutdown hook reads it on its own thread while destroyServices writes
     * it from stop().
     */
    private volatile boolean mDestroyed;

    /**
     * launch() blocks until the JavaFX application exits, so the arguments must be stored before
     * it is called.
     */
    public static void start(String[] args, SystemArgs systemArgs) {
        mSystemArgs = systemArgs;
        launch(args);
    }

    @Override
    public void init() throws Exception {

        notifyPreloader(new Preloader.ProgressNotification(0.1));

        // Must come first: initPrepareContext and initializeLocale log through sLogger.
        initLogger();

        notifyPreloader(new Preloader.ProgressNotification(0.25));

        initLibraries();
        initJxBrowser();
        initPrepareContext();

        mLockFile = new LockFile(mSystemArgs);
        // If another instance holds the lock, none of the services below are built; start() then
        // shows the already-running dialog and stop() exits before touching them.
        if (mLockFile.lock()) {

            mSystemArgs.fireLogging(LogManager.getLogger(mSystemArgs.getClass()));

            // Covers termination without stop(); if stop() already tore down, mDestroyed makes the
            // hook do nothing.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                if(!mDestroyed) {
                    sLogger.info("SIGTERM received, shutting down...");
                    destroyServices();
                }
            }));

            long startTime = System.nanoTime();
            mPrimaryStageService = new PrimaryStageService();
            ApplicationContext.put(PrimaryStageService.class, mPrimaryStageService);

            mBlinker = new Blinker();
            mBlinker.start();
            ApplicationContext.put(Blinker.class, mBlinker);

            ApplicationContext.put(UiInfoService.class, new UiInfoService());

            DialogService dlgService = new DialogService();
            ApplicationContext.put(DialogService.class, dlgService);
            ApplicationContext.put(Application.class, this);
            // The dialog service and this Application are registered before
            // declareNonSingleDialogs runs.
            dlgService.declareNonSingleDialogs();

            notifyPreloader(new Preloader.ProgressNotification(0.5));
            mStartupTask = new StartupTask(mSystemArgs, this);
            // The holder's success and local flags later pick the first window in
            // startNextRequiredWindow.
            mStartupHolder = mStartupTask.start();

            if (!mSystemArgs.isLegacyWebBrowser()) {
                ChromiumBrowserService browserService = new ChromiumBrowserService();
                browserService.initialize();
                ApplicationContext.put(ChromiumBrowserService.class, browserService);
            }

            notifyPreloader(new Preloader.ProgressNotification(0.9));
            // Keep the splash shown for at least three seconds
            long waitTime = 3000000000L - (System.nanoTime() - startTime);
            if (waitTime > 0 && mSystemArgs.getVendor().isShowSplash()) {
                // The conversion truncates. Example: if setup took 1.2 s, waitTime is
                // 1,800,000,000 ns, so the thread sleeps 1800 ms.
                long sleep = TimeUnit.MILLISECONDS.convert(waitTime, TimeUnit.NANOSECONDS);
                sLogger.debug("Showing splash for an extra " + sleep + " millis");
                Thread.sleep(sleep);
            }

            notifyPreloader(new Preloader.ProgressNotification(1.0));
        }
    }

    @Override
    public void start(Stage primaryStage) {

        // Without this, closing the primary stage on logout or on login transitions would end the
        // JavaFX platform.
        Platform.setImplicitExit(false);
        if (!mLockFile.isLocked()) {
            AppAlreadyRunningDialog dialog = new AppAlreadyRunningDialog(primaryStage);
            dialog.show();
        } else {
            startNextRequiredWindow(primaryStage);
        }
    }

    @Override
    public void stop() throws Exception {

        // Only the instance that owns the lock may save state or release it; a second instance
        // simply exits.
        if (!mLockFile.isLocked()) {
            sLogger.debug("Lock file is not locked, shutting down.");
            System.exit(0);
            return;
        }

        Stage stage = mPrimaryStageService.getPrimaryStage();
        if (stage != null) {
            // Window geometry is saved only while the stage is visible, before it is closed.
            if(stage.isShowing()) {
                saveWindowState();
            }
            stage.close();
            mMainStageOpen = false;
        }
        else {
            sLogger.warn("Stage is null. Stage will not be closed");
        }

        // Services go down before the platform stops; the lock is released only after that, just
        // before exiting.
        destroyServices();

        sLogger.info("Stopping platform...");
        super.stop();

        sLogger.info("System exiting...");
        mLockFile.release();
        System.exit(0);
    }

    private void destroyServices() {
        // Set first so a shutdown hook firing during this teardown skips a second run.
        mDestroyed = true;
        sLogger.info("Closing stage...");
        sApp.log("Shutting down application");

        ApplicationContext.setRunning(false);

        DialogService dlgService = ApplicationContext.get(DialogService.class);
        if (dlgService != null) {
            dlgService.clearDialogsTracking();
        }

        sLogger.info("Shutting down context...");
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        if (edgeContext != null) {
            edgeContext.shutdown();
        } else {
            sLogger.warn("Context is null. Context will not be shutdown");
        }

        sLogger.info("Saving preferences...");
        Preferences preferences = ApplicationContext.get(Preferences.class);
        if (preferences != null) {
            // The current locale is written into preferences before preferences.shutdown(), so the
            // language chosen this session is kept.
            Locale locale = I18N.getLocale();
            if (locale != null) {
                preferences.setPreference("application.ui", "localization.country", locale.getCountry());
                preferences.setPreference("application.ui", "localization.lang", locale.getLanguage());
            }
            else {
                sLogger.error("Current locale is null. Locale preference will not be saved");
            }

            sLogger.info("Shutting down preferences...");
            preferences.shutdown();
        }
        else {
            sLogger.warn("Preferences is null. Preferences will not be saved");
        }

        // mBlinker is non-null here because destroyServices is reachable only after the lock
        // succeeded in init().
        mBlinker.interrupt();

        ChromiumBrowserService browserService = ApplicationContext.get(ChromiumBrowserService.class);
        if (browserService != null) {
            sLogger.info("Shutting down browser engine.");
            browserService.shutdown();
        }
    }

    /**
     * The branches are tried in order: startup failure, local instance, login not requested on
     * open, one-time auto-login, then a plain login dialog.
     */
    private void startNextRequiredWindow(Stage stage) {
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        ApplicationContext.setRunning(true);
        mPrimaryStageService.setPrimaryStage(stage);

        if(!mStartupHolder.isSuccess()) {
            sLogger.error("Application startup failed");
            new FailedToStartAppDialog().show();
        }

        else if (mStartupHolder.isLocal()) {
            sLogger.debug("opening main window for local appliance iws");
            openMainWindow();
        }

        else if (!mSystemArgs.isLoginOnOpen()) {
            // Example: if UpdateAvailableEvent arrived before start and login was never shown,
            // nothing opens here. Once UpdateUnavailableEvent arrives, or login has been shown
            // once, the dialog opens.
            if(!mUpdateStatusReceived || mUpdateUnavailable || mHasLoginBeenShownOnce) {
                sLogger.info("Show login dialog");
                showLoginDialog(false);
            }
        }

        else if (edgeContext.isSystemAutoStartEnabled() && !mHasTriedAutoLogin) {
            // Auto-login is tried once per run; after a logout this branch is skipped and the
            // plain login dialog shows.
            mHasTriedAutoLogin = true;
            LoginCredentials loginCredentials = edgeContext.getLoginCredentials();
            if (loginCredentials.isValid()) {
                sLogger.debug("Auto logging in EDGE iws");
                showLoginDialog(true);
            } else {
                sLogger.debug("Auto logging in to EDGE failed - showing login dialog");
                showLoginDialog(false);
                // With invalid stored credentials the user gets the manual login dialog plus an
                // alert explaining why auto-login did not happen.
                showAutoStartLoginFailure(I18N.createStringBinding("label_auto_start_failure_creds"));
            }
        }
        else
            showLoginDialog(false);
    }

    /**
     * Synchronized because event-bus callbacks and FX code can call it at once; the flag check and
     * set must be atomic so only one dialog is queued.
     */
    public synchronized void showLoginDialog(boolean autoLogin) {

        if (mHasLoginDialogBeenDisplayed) {
            sLogger.debug("Not showing login dialog because it has already been shown");
            return;
        }
        mHasLoginBeenShownOnce = true;
        mHasLoginDialogBeenDisplayed = true;
        sLogger.info("Login is called...");
        // Dialogs must be built on the FX thread, so calls from other threads are handed to
        // UiRunner.
        if (Platform.isFxApplicationThread()) {
            internalShowLoginDialog(autoLogin);
        } else {
            UiRunner.run(() -> internalShowLoginDialog(autoLogin));
        }
    }

    private synchronized void internalShowLoginDialog(boolean autoLogin) {

        // Any earlier dialog instance is closed before the field is replaced, so two login windows
        // are never open together.
        if (mLoginDialog != null) {
            mLoginDialog.close();
        }
        mLoginDialog = new LoginDialog();
        try {
            mLoginDialog.setAutoLoginOnOpen(autoLogin);
            mLoginDialog.show();
            mLoginDialog.requestFocus();
        } catch (Exception e) {
            sLogger.error("Unable to show Login Dialog!", e);
            new FailedToStartAppDialog().show();
        }
    }

    private void openMainWindow() {

        // The EPSW_COMPLETE event and a local startup can both lead here; the flag stays set until
        // logout or stop clears it.
        if (mMainStageOpen) {
            sLogger.debug("Main window already open will not open again");
            return;
        }

        mMainStageOpen = true;
        sLogger.debug("Opening main window...");

        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        if (edgeContext != null) {
            // The endpoint id becomes the user for the application logger before the start entry
            // is logged.
            sApp.setUser(edgeContext.getEndpointId());
            sApp.log("Starting application");
        }

        Stage primaryStage = mPrimaryStageService.getPrimaryStage();
        primaryStage.titleProperty().set(mSystemArgs.getVendor().getAppName(mSystemArgs));

        primaryStage.getIcons().add(new Image(getClass().getResourceAsStream(mSystemArgs.getVendor().getWindowIcon())));

        try {
            Parent root = FXMLLoader.load(getClass().getResource("/layout/classic/view/ws_main.fxml"));

            Rectangle2D bounds = Screen.getPrimary().getVisualBounds();

            // The scene first fills the primary screen's usable area; the stored window state is
            // applied afterwards.
            primaryStage.setScene(new Scene(root, bounds.getWidth(), bounds.getHeight()));

            Preferences preferences = ApplicationContext.get(Preferences.class);
            if (preferences != null) {
                // This class is passed as the WindowPreference, supplying the "main.workspace"
                // name and the primary stage.
                preferences.loadWindowState(this);
            }
            else {
                sLogger.warn("Preferences is null. Failed to load main workspace state");
            }

            HotKeyService.addIncidentHotKey(primaryStage);
            HotKeyService.addTalkgroupHotKey(primaryStage);
            // The update-selection hot key is added only for non-local instances.
            if (!mSystemArgs.isLocalInstance())
                HotKeyService.addUpdateSelection(primaryStage);

            primaryStage.show();
            // The close handler consumes every close request, so the main window closes only
            // through the dialogs it opens.
            primaryStage.setOnCloseRequest((event) -> handleMainWindowCloseClick((WindowEvent) (Object) event));

            LocationSharingPrompt.check();

        } catch (IOException e) {
            sLogger.error("Unable to load application root!!!", e);
            // Without the main layout the client cannot run, so the JVM exits instead of leaving
            // an empty stage.
            System.exit(0);
        }
    }

    /**
     * Picks one of three dialogs: a warning while an update downloads, an info note in
     * force-reconnect mode, or a quit confirmation.
     */
    private void handleMainWindowCloseClick(WindowEvent windowEvent) {

        sLogger.debug("User attempts to close application...");
        saveWindowState();
        Stage stage = mPrimaryStageService.getPrimaryStage();
        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        if (edgeContext != null && edgeContext.getUpdateManager().isDownloadingUpdate()){
            UpdateRunningLogoutWarnDialog dialog = new UpdateRunningLogoutWarnDialog(stage);
            dialog.show();
            dialog.requestFocus();
        }
        else if (edgeContext != null && edgeContext.isForceReconnectEnabled()) {
            TitleMessageDialog messageDialog = new TitleMessageDialog(stage, TitleStyle.INFO){
                @Override
                protected Point2D initialSize() {
                    // Fixes the dialog width at 350 and passes -1 for the height.
                    return new Point2D(350, -1);
                }
            };
            // The stay-logged-in text has a macOS variant and a general variant.
            if (OSValidator.isMac())
                messageDialog.textPropertyMessage(I18N.createStringBinding("label_stayed_logged_in_mode_mac"));
            else
                messageDialog.textPropertyMessage(I18N.createStringBinding("label_stayed_logged_in_mode_general"));

            messageDialog.textPropertyTitle(I18N.createStringBinding("title_logout"));
            messageDialog.show();
            messageDialog.requestFocus();
        }
        else {

            ConfirmQuitDialog confirmLogoutDialog = new ConfirmQuitDialog(stage);
            confirmLogoutDialog.show();
            confirmLogoutDialog.requestFocus();
        }
        // Consuming the event keeps the main window open whichever dialog was shown.
        windowEvent.consume();
    }

    private void saveWindowState() {
        Preferences preferences = ApplicationContext.get(Preferences.class);
        if (preferences != null) {
            preferences.saveWindowState(this);
        }
    }

    private void onLogout() {

        // Window geometry is saved before the main stage closes.
        saveWindowState();

        EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
        // All listeners are dropped, then the startup task registers them again, so this class
        // still gets login events for the next session.
        edgeContext.removeAllEventListeners();

        mStartupTask.initializeListeners();

        PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
        // Cleared so startNextRequiredWindow can show the login dialog again.
        mHasLoginDialogBeenDisplayed = false;

        // Closing the stage and choosing the next window must happen on the FX thread;
        // mMainStageOpen is reset so a later EPSW_COMPLETE can reopen the main window.
        UiRunner.run(()-> {
            primaryStageService.getPrimaryStage().close();
            mMainStageOpen = false;
            startNextRequiredWindow(primaryStageService.getPrimaryStage());
        });
    }

    private void showAutoStartLoginFailure(StringBinding stringBinding) {
        // The alert has no owner stage and is kept on top so it stays visible over the login
        // dialog.
        TitleMessageDialog titleMessageDialog = new TitleMessageDialog(null, TitleStyle.ALERT);
        titleMessageDialog.textPropertyMessage(stringBinding);
        titleMessageDialog.textPropertyTitle(I18N.createStringBinding("title_auto_start_failure"));
        titleMessageDialog.setAlwaysOnTop(true);
        titleMessageDialog.show();
    }

    private void initLibraries() {
        // Example: with install path /opt/app and assets sub-path assets on Unix, the property
        // becomes /opt/app/assets/jnilibs.
        String path = ResourceLoader.getInstallPath() + File.separator+ ResourceLoader.getExternalAssetsSubPath() + File.separator + "jnilibs";
        System.setProperty("jni.library.path", path);
        if (OSValidator.isWindows()) {
            try {
                JniLibraryLoader.loadLibrary("SDL2");
                JniLibraryLoader.loadLibrary("openh264");
                // The crypto and SSL libraries have different names on 64-bit and 32-bit Windows.
                if (OSValidator.is64Arch()) {
                    JniLibraryLoader.loadLibrary("libcrypto-1_1-x64");
                    JniLibraryLoader.loadLibrary("libssl-1_1-x64");
                } else {
                    JniLibraryLoader.loadLibrary("libcrypto-1_1");
                    JniLibraryLoader.loadLibrary("libssl-1_1");
                }
            }
            catch (UnsatisfiedLinkError linkError) {
                System.err.println("Unable to load extra dependencies openh264 and openssl: " + linkError.getMessage());
            }
        }
    }

    private void initJxBrowser() {
        // Enter your JxBrowser license key here:
        System.setProperty("jxbrowser.license.key", "YOUR_JXBROWSER_LICENSE_KEY");
        if(mSystemArgs.isUseWebMap() && OSValidator.isMac()) {
            // Initialize the AWT toolkit early on macOS when the web map is used
            Toolkit.getDefaultToolkit();
        }
    }

    private void initPrepareContext() {
        ApplicationContext.put(SystemArgs.class, mSystemArgs);

        // Preferences are stored in a .properties file inside the runtime directory.
        PropertiesManager propertiesManager = PropertiesFactory.create(mSystemArgs.getRuntimeDirectory() + "/.properties");
        ApplicationContext.put(PropertiesManager.class, propertiesManager);

        Preferences preferences = new Preferences(propertiesManager);
        preferences.initialize();
        ApplicationContext.put(Preferences.class, preferences);

        RuntimeManager runtimeManager = new RuntimeManagerImpl(mSystemArgs);
        ApplicationContext.put(RuntimeManager.class, runtimeManager);

        // Runs after RuntimeManager is registered, since the locale comes from it.
        initializeLocale(runtimeManager);
    }

    private void initializeLocale(RuntimeManager runtimeManager) {

        sLogger.debug("Initializing Locale");

        // The supported locales are registered before the runtime locale is applied.
        I18N.addLocale(new Locale("en", "US"), new Locale("pt", "BR"), new Locale("tr", "TR"));
        Locale locale = runtimeManager.getLocale();

        sLogger.debug("Using locale: " + locale.toString());

        I18N.setLocale(locale);
    }

    private void initLogger() {
        sApp = AppLogger.getApplicationLogger();
        sLogger = LogManager.getLogger(Application.class);
    }

    @Override
    public String getUniqueWindowName() {
        // Key under which the main workspace window state is saved and loaded.
        return "main.workspace";
    }

    @Override
    public Stage getPreferenceStage() {
        return mPrimaryStageService.getPrimaryStage();
    }

    /**
     * Each case updates flags or hands UI work to UiRunner, so the bus thread never touches the
     * scene directly.
     */
    @Override
    public void onEvent(net.dalnovan.iws_desktop_context.backend.event.Event event) {
        switch (event.getEventType()) {
            case LoginStatusEvent:
                parseLoginStatusEvent((LoginStatusEvent) event);
                break;
            case LogoutEvent:
                onLogout();
                break;
            case UpdateAvailableEvent:
            // Both events only record that an update status arrived; only the unavailable event
            // also clears the wait for the login dialog.
            case UpdateStatusEvent:
                mUpdateStatusReceived = true;
                break;
            case UpdateUnavilableEvent:
                mUpdateStatusReceived = true;
                mUpdateUnavailable = true;
                break;
            default:
                break;
        }
    }

    /**
     * These types must match the cases handled in onEvent.
     */
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.LoginStatusEvent);
        eventTypes.add(EventType.LogoutEvent);

        eventTypes.add(EventType.UpdateUnavilableEvent);
        eventTypes.add(EventType.UpdateAvailableEvent);
        eventTypes.add(EventType.UpdateStatusEvent);
        return eventTypes;
    }

    /**
     * Status values fall into three groups: progress and password-reset results are ignored,
     * errors reopen the login dialog with an alert, and EPSW_COMPLETE opens the main window.
     */
    private void parseLoginStatusEvent(LoginStatusEvent event) {

        // The mapped string is used as the I18N key for the failure alert in the error branch.
        String msg = LoginEventToString.toString(event.getLoginStatus());

        switch (event.getLoginStatus()) {
            case VPN_CONNECTING:
            case VPN_STARTING:
            case VPN_UPDATE_DOWNLOADING:
            case VPN_UPDATE_INSTALLING_EXITING:
            case VPN_CONNECTED:
            case PW_RST_ERR_INVALID_URL:
            case PW_RST_ERR_GENERAL_ERROR:
            case PW_RST_ERR_INVALID_EMAIL:
            case PW_RST_ERR_INVALID_USER:
            case PW_RST_ERR_PARSE_ERROR:
            case PW_RST_ERR_SERVER_NOT_CONFIGURED:
            case PW_RST_SUCCESS:
            case EPSW_CONTACTING_SERVER:
                break;
            case VPN_ERR_ALREADY_RUNNING:
            case VPN_ERR_NETWORK_ERROR:
            case VPN_ERR_AUTH_TIMEOUT:
            case VPN_ERR_UNKNOWN:
            case VPN_ERR_TRY_AGAIN:
            case VPN_ERR_NO_GATEWAY:
            case VPN_ERR_LOGIN_FAILED:
            case VPN_ERR_CLI_NOT_STARTED:
            case VPN_ERR_CONNECTION_TIMEOUT:
            case VPN_ERR_GENERAL_ERROR:
            case VPN_ERR_INVALID_EXEC_PATH:
            case VPN_ERR_NO_IMPL_FOR_OS:
            case VPN_ERR_NOT_AVAILABLE:
            case EPSW_ERR_INVALID_URL:
            case EPSW_ERR_GENERAL_ERROR:
            case EPSW_ERR_INVALID_CREDS:
            case EPSW_ERR_INVALID_MODE:
            case EPSW_ERR_PROCESS_FAILURE:
            case EPSW_ERR_UNAUTHORIZED:
                UiRunner.run(() -> {
                    // Checked on the FX thread so a burst of error events shows only one login
                    // dialog and one alert while the dialog is up.
                    if (!mHasLoginDialogBeenDisplayed) {
                        showLoginDialog(false);
                        showAutoStartLoginFailure(I18N.createStringBinding(msg));
                    }
                });
                break;
            case EPSW_COMPLETE:
                UiRunner.run(() -> {
                    // The login dialog closes before the main window opens.
                    if (mLoginDialog != null) {
                        mLoginDialog.close();
                    }
                    openMainWindow();
                });
                break;
            default:
                sLogger.warn("Unhandled login case: " + event.getLoginStatus());
                break;
        }
    }

}
