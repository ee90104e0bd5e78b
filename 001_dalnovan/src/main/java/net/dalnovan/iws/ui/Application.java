package net.dalnovan.iws.ui;

import com.teamdev.jxbrowser.chromium.BrowserCore;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.internal.Environment;

import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.security.Security;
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
import net.dalnovan.iws.ui.dialogs.AppAlreadyRunningDialog;
import net.dalnovan.iws.ui.dialogs.ConfirmQuitDialog;
import net.dalnovan.iws.ui.dialogs.FailedToStartAppDialog;
import net.dalnovan.iws.ui.dialogs.TitleMessageDialog;
import net.dalnovan.iws.ui.dialogs.TitleStyle;
import net.dalnovan.iws.ui.dialogs.login.LoginDialog;
import net.dalnovan.iws.ui.dialogs.update.UpdateRunningLogoutWarnDialog;
import net.dalnovan.iws.ui.prefrences.Preferences;
import net.dalnovan.iws.ui.prefrences.WindowPreference;
import net.dalnovan.iws.ui.service.DialogService;
import net.dalnovan.iws.ui.service.HotKeyService;
import net.dalnovan.iws.ui.service.LoginEventToString;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws.ui.tasks.StartupHolder;
import net.dalnovan.iws.ui.tasks.StartupTask;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.LoginStatusEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.backend.sip.JniLibraryLoader;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.LoginCredentials;
import net.dalnovan.iws_desktop_context.context.OSValidator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The main entry point to the iWS application.  This class manages the following:
 * <ul>
 * <li>Locking prequisity</li>
 * <li>Application startup</li>
 * <li>Application shutdown</li>
 * <li>Showing login and other top level windows</li>
 * </ul>
 *
 */
public class Application extends javafx.application.Application
		implements WindowPreference, EventListener {

	// Singleton stored inside ApplicationContext interface
	private static SystemArgs mSystemArgs;

	// Instance
	private IAppLogger APP = AppLogger.getApplicationLogger();
	private Logger LOGGER = LogManager.getLogger(Application.class);
	private LoginDialog mLoginDialog;
	private StartupHolder mStartupHolder;
	private StartupTask mStartupTask;
	private PrimaryStageService mPrimaryStageService;
	private boolean mUpdateStatusReceived, 
		mUpdateUnavailable, 
		mHasLoginDialogBeenDisplayed, 
		mHasLoginBeenShownOnce, 
		mMainStageOpen, 
		mHasTriedAutoLogin;

	// Lock preventing a second instance from running
	private static LockFile mLockFile;

	// Application arg entry point
	public static void main(String[] args) {

		// Read all system args into a singleton to be accessed from anywhere in
		// the kernel
		mSystemArgs = SystemArgs.parseSystemArguments(args);
		ApplicationContext.put(SystemArgs.class, mSystemArgs);

		// Disable cache negative time to live
		Security.setProperty("networkaddress.cache.negative.ttl", "0");

		/**
		 * Instruct the app to write system logs in the Log directory that was
		 * provided through the command line.
		 */
		System.setProperty("logfile.dir", mSystemArgs.getLogDirectory());

		final String externalLibaryPath = ResourceLoader.getInstallPath() + File.separator
				+ ResourceLoader.getExternalAssetsSubPath()
				+ File.separator + "jnilibs";

		System.setProperty("jni.library.path", externalLibaryPath);

		// Load external dependencies found in jni_library_path
		if (OSValidator.isWindows()) {
			try {
				// Load Windows Dependencies
				JniLibraryLoader.loadLibrary("SDL2");
				JniLibraryLoader.loadLibrary("openh264");

				if (OSValidator.is64Arch()) {
					JniLibraryLoader.loadLibrary("libcrypto-1_1-x64");
					JniLibraryLoader.loadLibrary("libssl-1_1-x64");
				} else {
					JniLibraryLoader.loadLibrary("libcrypto-1_1");
					JniLibraryLoader.loadLibrary("libssl-1_1");
				}
			} catch (UnsatisfiedLinkError e) {
				System.err
						.println("Unable to load extra dependencies openh264 and openssl: " + e.getMessage());
			}
		}

		if (mSystemArgs.isUseWebMap()) {
			if (Environment.isMac()) {
				// Initialize the AWT toolkit on macOS when the web map is used.
				Toolkit.getDefaultToolkit();
			}
		}

		// Lock the application to prevent running twice.
		mLockFile = new LockFile(mSystemArgs);
		if (mLockFile.lock()) {
			// To fire system logging, need to grab one of the system loggers
			// then send the log directive.
			mSystemArgs.fireLogging(LogManager.getLogger(mSystemArgs.getClass()));
		}

		// Launch the application.
		launch(args);
	}

	@Override
	public void init() throws Exception {
		// Check if we successfully locked our lock file.
		if (!mLockFile.isLocked()) {
			// Do nothing, we will close the app on the stop method.
			return;
		}

		long startTime = System.nanoTime();

		// Send the preloader to notify appload is 25% complete.
		notifyPreloader(new Preloader.ProgressNotification(0.25));

		// Configures the chrome browser for use
		configureChromeBrowser();

		if (mSystemArgs.isUseWebMap()) {
			if (Environment.isMac()) {
				// Initialize the browser core up front on macOS.
				try {
					BrowserCore.initialize();
				} catch (Exception ex) {
					// Map won't work
					LOGGER.error("Unable to load map - mapping will not work!", ex);
				}
			}
		}

		// Send the preloader to notify appload is 50% complete.
		notifyPreloader(new Preloader.ProgressNotification(0.5));

		// Service that provides access to the primary stage
		mPrimaryStageService = new PrimaryStageService();
		ApplicationContext.put(PrimaryStageService.class, mPrimaryStageService);

		// Register dialog service to prevent duplicate dialogs and state
		// management.
		DialogService dlgService = new DialogService();
		ApplicationContext.put(DialogService.class, dlgService);
		ApplicationContext.put(Application.class, this);

		dlgService.declareNonSingleDialogs();

		// Send the preloader to notify appload is 75% complete.
		notifyPreloader(new Preloader.ProgressNotification(0.75));

		// Run startup tasks
		mStartupTask = new StartupTask(mSystemArgs, this);
		mStartupHolder = mStartupTask.start();

		// Send the preloader to notify appload is 100% complete.
		notifyPreloader(new Preloader.ProgressNotification(1.0));

		// Keep the splash screen visible for at least three seconds
		long waitTime = 3000000000L - (System.nanoTime() - startTime);
		if (waitTime > 0) {
			long sleep = TimeUnit.MILLISECONDS.convert(waitTime, TimeUnit.NANOSECONDS);
			LOGGER.debug("Showing splash for an extra " + sleep + " millis");
			Thread.sleep(sleep);
		}
	}

	private void configureChromeBrowser() {
		List<String> chromeSwitches = new ArrayList<>();
		chromeSwitches.add("--allow-file-access-from-files");

		if (mSystemArgs.isBrowserDebug()) {
			chromeSwitches.add("--remote-debugging-port=9222");
		}

		if (OSValidator.isUnix()) {
			chromeSwitches.add("--password-store=basic");
		}

		// Set Chrome binaries location
		if (mSystemArgs.getChromeExecDir() != null) {
			File customDir = new File(mSystemArgs.getChromeExecDir());
			System.setProperty("jxbrowser.chromium.dir", customDir.getAbsolutePath());
		}

		// Set Chrome binaries cache location
		if (mSystemArgs.getJxBrowserTempDir() != null) {
			File customDir = new File(mSystemArgs.getJxBrowserTempDir());
			System.setProperty("jxbrowser.tmp.dir", customDir.getAbsolutePath());
		}

		String[] switches = new String[chromeSwitches.size()];
		switches = chromeSwitches.toArray(switches);

		BrowserPreferences.setChromiumSwitches(switches);
		// Set Google API properties for Google Maps
		BrowserPreferences.setChromiumVariable("GOOGLE_API_KEY", "YOUR_GOOGLE_API_KEY");
	}

	@Override
	public void start(Stage primaryStage) {

		// Prevent javafx platform from exiting by itself.
		Platform.setImplicitExit(false);

		// Check that we were able to lock the file as intended.
		if (!mLockFile.isLocked()) {

			// Application already running
			AppAlreadyRunningDialog dialog = new AppAlreadyRunningDialog(primaryStage);
			dialog.show();

		} else {
			
			// Launch main or login
			startNextRequiredWindow(primaryStage);
		}
	}

	@Override
	public void stop() throws Exception {

		// Check that we were able to lock the file as intended.
		if (!mLockFile.isLocked()) {
			LOGGER.debug("Lock file is not locked, shutting down.");
			System.exit(0);
			return;
		}

		LOGGER.info("Closing stage...");
		APP.log("Shutting down application");

		// Inform the system that we are no longer running.
		ApplicationContext.setRunning(false);

		// Clear frame tracking.
		DialogService dlgService = ApplicationContext.get(DialogService.class);
		if (dlgService != null) {
			dlgService.clearDialogsTracking();
		}

		// Get the primary stage from the Primary Stage Service and close it.
		Stage stage = mPrimaryStageService.getPrimaryStage();
		if (stage != null) {
			if (stage.isShowing()) {
				saveWindowState();
			}
			stage.close();
			mMainStageOpen = false;
		} else {
			 LOGGER.warn("Stage is null. Stage will not be closed");
		}

		LOGGER.info("Shutting down context...");

		// Close all context features
		EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
		if (edgeContext != null) {
			edgeContext.shutdown();
		} else {
			LOGGER.warn("Context is null. Context will not be shutdown");
		}

		LOGGER.info("Saving preferences...");

		// Save main preferences
		Preferences preferences = ApplicationContext.get(Preferences.class);
		if (preferences != null) {
			// Save Current Locale
			Locale locale = I18N.getLocale();
			if(locale != null) {
				preferences.setPreference("application.ui", "localization.country", locale.getCountry());
				preferences.setPreference("application.ui", "localization.lang", locale.getLanguage());
			}else {
				LOGGER.error("Current locale is null. Locale preference will not be saved");
			}
			LOGGER.info("Shutting down preferences...");

			preferences.shutdown();
		} else {
			LOGGER.warn("Preferences is null. Preferences will not be saved");
		}

		LOGGER.info("Stopping platform...");
		super.stop();

		LOGGER.info("System exiting...");
		// Release our lock on the application allowing another instance to run.
		mLockFile.release();
		System.exit(0);
		
	}
	
	private void startNextRequiredWindow(Stage stage) {

		EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);

		// Mark the application as running.
		ApplicationContext.setRunning(true);

		// Set primary stage
		mPrimaryStageService.setPrimaryStage(stage);

		// If startup failed show the failure dialog, otherwise open the main
		// workspace or the login dialog.
		if (!mStartupHolder.isSuccess()) {
			LOGGER.error("Application startup failed");

			new FailedToStartAppDialog().show();
		} else {
			if (mStartupHolder.isLocal()) {
				LOGGER.debug("opening main window for local appliance iws");
				openMainWindow();
			} else {
				if (!mSystemArgs.isLoginOnOpen()) {
					
					// If an update message has been received from the edge context and we are online 
					// do not show the login dialog. 
					if(!mUpdateStatusReceived || mUpdateUnavailable || mHasLoginBeenShownOnce) {
						
						LOGGER.info("Show login dialog");
						showLoginDialog();
					}
					
				} else {
					if (edgeContext.isSystemAutoStartEnabled() && !mHasTriedAutoLogin) {
						mHasTriedAutoLogin = true; 
						LoginCredentials loginCredentials = edgeContext.getLoginCredentials();
						if (loginCredentials.isValid()) {
							LOGGER.debug("Auto logging in EDGE iws");
							edgeContext.login(edgeContext.getLoginCredentials(), Long.MAX_VALUE);
						} else {
							LOGGER.debug("Auto logging in to EDGE failed - showing login dialog");
							showLoginDialog();
							showAutoStartLoginFailure(I18N.createStringBinding("label_auto_start_failure_creds"));
						}
					} else {
						showLoginDialog();
					}
				}
			}
		}
	}
	
	public synchronized void showLoginDialog() {
		
		if(mHasLoginDialogBeenDisplayed) {
			LOGGER.debug("Not showing login dialog because it has already been shown");
			return;
		}
		
		mHasLoginBeenShownOnce = true; 
		mHasLoginDialogBeenDisplayed = true; 

		LOGGER.info("Login is called...");

		if (Platform.isFxApplicationThread()) {
			internalShowLoginDialog();
		} else {
			UiRunner.run(() -> {
				internalShowLoginDialog();
			});
		}
	}

	private synchronized void internalShowLoginDialog() {
		
		// close previous dialog
		if(mLoginDialog != null) {
			mLoginDialog.close();
		}
		
		mLoginDialog = new LoginDialog();
		try {
			mLoginDialog.show();
			mLoginDialog.requestFocus();
		} catch (Exception e) {
			
			// The login dialog could not be shown - display an error window.
			LOGGER.error("Unable to show Login Dialog!", e);
			new FailedToStartAppDialog().show();
		}
	}
	
	private void openMainWindow() {

		if (mMainStageOpen) {
			LOGGER.debug("Main window already open will not open again");
			return;
		}
		mMainStageOpen = true; 

		LOGGER.debug("Opening main window...");

		EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);

		// Tag the application log with the endpoint
		if (edgeContext != null) {
			APP.setUser(edgeContext.getEndpointId());
			APP.log("Starting application");
		}

		// Set the stage title
		Stage primaryStage = mPrimaryStageService.getPrimaryStage();
		if (mSystemArgs.isLocalInstance()) {
			primaryStage.titleProperty().bind(I18N.createStringBinding("main_title_appliance_iws"));
		} else {
			primaryStage.titleProperty().bind(I18N.createStringBinding("main_title_edge_iws"));
		}

		// Add Icon
		primaryStage.getIcons().add(
				new Image(getClass().getResourceAsStream("/images/branding/super-m/normal/png/512x512.png")));

		try {
			// Load the UI.
			Parent root = FXMLLoader.load(getClass().getResource("/layout/classic/view/ws_main.fxml"));

			Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
			primaryStage.setScene(new Scene(root, bounds.getWidth(), bounds.getHeight()));

			Preferences preferences = ApplicationContext.get(Preferences.class);
			if(preferences != null) {
				preferences.loadWindowState(this);
			}else {
				LOGGER.warn("Preferences is null. Failed to load main workspace state");
			}

			// Add hotkeys for workspace features
			HotKeyService.addIncidentHotKey(primaryStage);
			HotKeyService.addTalkgroupHotKey(primaryStage);
			HotKeyService.addUpdateSelection(primaryStage);
			primaryStage.show();

			// Add exit confirmation to the primary stage
			primaryStage.setOnCloseRequest((event) -> {
				handleMainWindowCloseClick(event);
			});

		} catch (IOException e) {
			LOGGER.error("Unable to load application root!!!", e);
			System.exit(0);
		}

	}

	private void handleMainWindowCloseClick(WindowEvent windowEvent) {
		LOGGER.debug("User attempts to close application...");
		saveWindowState();

		Stage stage = mPrimaryStageService.getPrimaryStage();
		EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
		if (edgeContext != null && edgeContext.getUpdateManager().isDownloadingUpdate()) {

			UpdateRunningLogoutWarnDialog dialog = new UpdateRunningLogoutWarnDialog(stage);
			dialog.show();
			dialog.requestFocus();
		} else if (edgeContext != null && edgeContext.isForceReconnectEnabled()) {
			TitleMessageDialog messageDialog = new TitleMessageDialog(stage, TitleStyle.INFO) {
				@Override
				protected Point2D initialSize() {
					return new Point2D(350, -1);
				}
			};
			if (OSValidator.isMac()) {
				messageDialog.textPropertyMessage(I18N.createStringBinding("label_stayed_logged_in_mode_mac"));
			} else {
				messageDialog.textPropertyMessage(I18N.createStringBinding("label_stayed_logged_in_mode_general"));
			}
			messageDialog.textPropertyTitle(I18N.createStringBinding("title_logout"));
			messageDialog.show();
			messageDialog.requestFocus();
		} else {
			ConfirmQuitDialog confirmLogoutDialog = new ConfirmQuitDialog(stage);

			confirmLogoutDialog.show();
			confirmLogoutDialog.requestFocus();
		}
		windowEvent.consume();
	}

	private void saveWindowState() {
		Preferences preferences = ApplicationContext.get(Preferences.class);
		if (preferences != null)
			preferences.saveWindowState(this);
	}

	private void onLogout() {
		saveWindowState();

		EdgeContext edgeContext = ApplicationContext.get(EdgeContext.class);
		edgeContext.removeAllEventListeners();

		mStartupTask.initializeListeners();

		PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
		
		// Reset the login dialog display tracking 
		mHasLoginDialogBeenDisplayed = false; 

		UiRunner.run(() -> {
			primaryStageService.getPrimaryStage().close();
			mMainStageOpen = false;
			startNextRequiredWindow(primaryStageService.getPrimaryStage());
		});
	}

	private void showAutoStartLoginFailure(StringBinding stringBinding) {
		TitleMessageDialog titleMessageDialog = new TitleMessageDialog(null, TitleStyle.ALERT);
		titleMessageDialog.textPropertyMessage(stringBinding);
		titleMessageDialog.textPropertyTitle(I18N.createStringBinding("title_auto_start_failure"));
		titleMessageDialog.setAlwaysOnTop(true);
		titleMessageDialog.show();
	}

	@Override
	public String getUniqueWindowName() {
		return "main.workspace";
	}

	@Override
	public Stage getPreferenceStage() {
		return mPrimaryStageService.getPrimaryStage();
	}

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

	@Override
	public List<EventType> getNotifyTypes() {
		List<EventType> eventTypes = new ArrayList<EventType>();
		eventTypes.add(EventType.LoginStatusEvent);
		eventTypes.add(EventType.LogoutEvent);
		eventTypes.add(EventType.UpdateUnavilableEvent);
		eventTypes.add(EventType.UpdateAvailableEvent);
		eventTypes.add(EventType.UpdateStatusEvent);
		return eventTypes;
	}

	private void parseLoginStatusEvent(LoginStatusEvent event) {

		String msg = LoginEventToString.toString(event.getLoginStatus());
		switch (event.getLoginStatus()) {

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
			// If this is an authorization error. The first warn error will
			// display a message. Errors will no longer be displayed unless the
			// user logs out.
			UiRunner.run(() -> {
				if(!mHasLoginDialogBeenDisplayed) {
					// Show login dialog first time
					showLoginDialog(); 
					// Show login error on login dialog
					showAutoStartLoginFailure(I18N.createStringBinding(msg));
				}
			});
			break;
		case PW_RST_ERR_INVALID_URL:
		case PW_RST_ERR_GENERAL_ERROR:
		case PW_RST_ERR_INVALID_EMAIL:
		case PW_RST_ERR_INVALID_USER:
		case PW_RST_ERR_PARSE_ERROR:
		case PW_RST_ERR_SERVER_NOT_CONFIGURED:
		case PW_RST_SUCCESS:
		case VPN_CONNECTING:
		case VPN_STARTING:
		case VPN_UPDATE_DOWNLOADING:
		case VPN_UPDATE_INSTALLING_EXITING:
		case VPN_CONNECTED:
		case EPSW_CONTACTING_SERVER:
			// Do nothing
			break;
		case EPSW_COMPLETE:
			UiRunner.run(() -> {
				if(mLoginDialog != null) {
					mLoginDialog.close();
				}
				openMainWindow();
			});
			break;
		default:
			LOGGER.warn("Unhandled login case: " + event.getLoginStatus());
			break;
		}
	}
}
