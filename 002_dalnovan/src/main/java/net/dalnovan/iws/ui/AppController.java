/*
 * Singleton that picks which top-level window to show: a blocking update dialog, then the login
 * dialog, then the main window after login, and the login dialog again after logout.
 * showNextWindow is the single decision point, driven by volatile flags that the event handlers
 * set before rescheduling it on the JavaFX thread. Login also creates the browser engine, and
 * logout closes it on its own thread once the main window is gone.
 */
package net.dalnovan.iws.ui;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.scene.image.Image;
import javafx.stage.Stage;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.app.CallController;
import net.dalnovan.iws.events.UpdateAvailableEvent;
import net.dalnovan.iws.events.LoginEvent;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.iws.ui.dialogs.MessageDialog;
import net.dalnovan.iws.ui.dialogs.AlertType;
import net.dalnovan.iws.ui.dialogs.LocationSharingDialog;
import net.dalnovan.iws.ui.dialogs.update.UpdateAvailableDialog;
import net.dalnovan.iws.ui.element.login.LoginDialog;
import net.dalnovan.iws.ui.element.main.MainWindow;
import net.dalnovan.iws.ui.state.DialogState;
import net.dalnovan.iws.ui.state.FeatureFlags;
import net.dalnovan.iws.ui.state.PanelState;
import net.dalnovan.iws.ui.state.SessionCache;
import net.dalnovan.iws.ui.state.SessionState;
import net.dalnovan.iws.ui.state.UpdateState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public final class AppController {

    private static final Logger log = LogManager.getLogger(AppController.class);

    private static AppController instance;
    /**
     * Static, so the missing-microphone warning appears at most once per process, even across
     * logout and login cycles.
     */
    private static boolean micWarningShown;

    private final ApplicationContext core;
    private final SessionState sessionState;
    private final PanelState panelState;
    private final SessionCache sessionCache;
    private final UpdateState updateState;
    private final DialogState dialogState;
    private final FeatureFlags featureFlags;

    /**
     * Volatile because the event handlers may write these off the JavaFX thread while
     * showNextWindow reads them on it.
     */
    private volatile UpdateAvailableEvent updateInfo;
    private volatile boolean loggedIn;
    private volatile boolean loginShown;
    private volatile boolean updateDialogShown;
    private volatile UpdateAvailableDialog updateDialog;
    private volatile LoginDialog loginWindow;
    private volatile MainWindow mainWindow;

    private AppController() {
        this.core = ApplicationContext.getInstance();
        this.core.register(this);

        // Initialize the helper classes for the AppController.
        sessionState = new SessionState();
        panelState = new PanelState();
        sessionCache = new SessionCache(this.core);
        updateState = new UpdateState(this.core);
        dialogState = new DialogState(this.core);
        featureFlags = new FeatureFlags(this.core);
    }

    /**
     * Synchronized lazy creation, so concurrent first calls cannot build and register two
     * controllers.
     */
    public synchronized static AppController getInstance() {
        if (instance == null)
            instance = new AppController();
        return instance;
    }

    public final boolean hasFeature(String feature) { return featureFlags.hasVideoDialog(feature); }

    public final SessionState getSessionState() {
        return this.sessionState;
    }

    public final void showNextWindow() {
        this.sessionState.awaitUpdateCheck();
        //  Check for version, we should show an update dialog at this stage.
        if (!loginShown && !updateDialogShown && updateInfo != null) {
            log.info("Update available on application startup. Showing blocking update dialog.");
            // Set before showing so a later call skips this branch; the owner is null because no
            // main window exists before login.
            updateDialogShown = true;
            updateDialog = new UpdateAvailableDialog(null, updateInfo);
            updateDialog.show();
            return;
        }
        // The user has now dismissed the update dialog so if the login window was not yet shown we should do so now.
        if (!loginShown && !(updateDialog != null && !updateDialogShown)) {
            // Notify if the user does not have a microphone available. One time per session.
            if (!micWarningShown && ((CallController) this.core.getAppServices()).getAudioInput() == null) {
                micWarningShown = true;
                var dialog = new MessageDialog(getMainStage(), AlertType.ALERT);
                dialog.setTitleBinding(LocaleManager.bindMessage("title_no_microphone"));
                dialog.setMessageBinding(LocaleManager.bindMessage("message_no_audio_capture_device"));
                dialog.setTitleImage(new Image("images/button/mic-disabled@2x.png"));
                dialog.showModal();
            }
            //  If the login window is not yet set...
            loginShown = true;
            this.loginWindow = new LoginDialog();
            this.loginWindow.show();
        } else if (loggedIn && this.mainWindow == null) {
            // Reached after login, when loginShown is already true; the null check on mainWindow
            // keeps the main window from being created twice.
            if (loginWindow != null) {
                this.loginWindow.close();
                this.loginWindow = null;
            }
            this.mainWindow = new MainWindow();
            this.mainWindow.show();
            // Deferred so the stage is showing; toggling always-on-top pushes it in front of other
            // windows before focus is requested.
            FxUtils.runLater(() -> {
                var stage = mainWindow.getMainStage();
                stage.setAlwaysOnTop(true);
                stage.toFront();
                stage.requestFocus();
                stage.setAlwaysOnTop(false);
                LocationSharingDialog.showIfNeeded(core);
            });

        } else {
            // Reached, for example, when called while the login dialog is shown but the user is
            // not yet logged in.
            log.warn("[WARN] Unsure of next required window");
        }
    }

    public final Stage getMainStage() {
        return this.mainWindow != null ? this.mainWindow.getMainStage() : null;
    }

    @Subscribe
    public final void onUpdateAvailable(UpdateAvailableEvent event) {
        log.debug("Update Available");
        updateInfo = event;
    }

    @Subscribe
    public final void onLoggedIn(LoginEvent event) {
        // Set before scheduling showNextWindow so that call takes the main-window branch.
        loggedIn = true;

        core.getBrowserEngine().createBrowserEngine(core);

        FxUtils.runLater(this::showNextWindow);
    }

    @Subscribe
    public final void onLoggedOut(LogoutEvent2 event) {
        // A logout that arrives while a login dialog is still held, before a main window replaced
        // it, is ignored.
        if (loginWindow != null)
            return;
        loggedIn = false;
        loginShown = false;
        // Stop our browser engine.
        CountDownLatch latch = new CountDownLatch(1);
        // The thread waits on the latch until the JavaFX task below has closed the main window, so
        // the engine closes after the window, or after three seconds at most.
        var t = new Thread(() -> {
            try {
                latch.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) { }
            core.getBrowserEngine().closeBrowserEngine();
            log.debug("Browser engine shut down");
        }, "stopBrowserEngine");
        t.start();
        // Close the MainWindow and show the LoginDialog on the JavaFX application thread.
        FxUtils.runLater(() -> {
            log.debug("Logout called. Closing MainWindow and opening LoginDialog.");
            this.mainWindow.close();
            this.mainWindow = null;
            // Released once the main window is cleared; showNextWindow then sees loggedIn and
            // loginShown false and reopens the login dialog.
            latch.countDown();
            this.showNextWindow();
        });
    }

}
