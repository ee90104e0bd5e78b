/*
 * Hosts the embedded browser for the web-based login and passes the login outcome on. initialize
 * creates the browser from the login engine on a background thread after clearing the engine's
 * cookies. Then, on the FX thread, it wires the network callbacks, the load-failure handler and
 * the page bridge, and starts a LoginHelper with this controller as its environment. The content
 * box switches between a loading view and the browser view; PageFiller shows the browser and
 * installs the BrowserBridge scripts once the page's content element exists. Errors remove the
 * overlay through the OverlayListener and show a message dialog, and dispose stops PageFiller and
 * closes the browser.
 */
package net.dalnovan.iws.ui.element.login;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.cookie.CookieStore;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.net.callback.BeforeUrlRequestCallback;
import com.teamdev.jxbrowser.net.callback.ReceiveHeadersCallback;
import com.teamdev.jxbrowser.view.javafx.BrowserView;

import java.io.IOException;
import java.time.Duration;

import javafx.application.Platform;
import javafx.beans.binding.StringBinding;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import net.dalnovan.client.os.OSValidator;
import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.http.oauth.ConfirmEntryAsync;
import net.dalnovan.eii.client.http.oauth.LoginEnvironment;
import net.dalnovan.eii.client.http.oauth.LoginHelper;
import net.dalnovan.eii.client.http.oauth.LoginStep;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.AppController;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.dialogs.AlertType;
import net.dalnovan.iws.ui.dialogs.MessageDialog;
import net.dalnovan.iws.ui.element.DisposableController;
import net.dalnovan.iws.ui.element.Pair2;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoginWebViewController implements LoginEnvironment, DisposableController {

    static final Logger LOGGER = LogManager.getLogger(LoginWebViewController.class);
    /**
     * Passed to the login helper; when the helper recognises a request as this target, the request
     * is redirected to about:blank in the URL callback.
     */
    private static final String REDIRECT_URL = "http://login-redirect.example";
    @FXML
    private VBox contentVBox;
    @FXML
    private Button cancelButton;

    /**
     * Volatile because it is written on the startup thread and read on the FX and disposal
     * threads.
     */
    private volatile Browser mBrowser;
    private BrowserView mBrowserView;
    private OverlayListener mOverlayListener;
    private LoginHelper mLoginHelper;
    private PageFiller mWebPageFiller;
    private BrowserBridge mBrowserBridge;

    /**
     * FXMLLoader calls initialize while loading, so browser creation already starts inside this
     * call.
     */
    public static Pair2<Parent, LoginWebViewController> create() throws IOException {

        final FXMLLoader loader = new FXMLLoader(
                LoginWebViewController.class.getResource(
                        "/layout/login/login_webview_dialog.fxml"
                )
        );
        return new Pair2<>(loader.load(), loader.getController());
    }

    @FXML
    public void initialize() {
        LOGGER.debug("Initializing");
        cancelButton.textProperty().bind(
                LocaleManager.bindMessage("button_cancel"));

        // Browser creation and cookie deletion happen on a separate thread, and everything that
        // touches JavaFX nodes is then passed to FxUtils.runLater.
        new Thread(() -> {
            Engine engine = ApplicationContext.getInstance().getBrowserEngine().getLoginEngine();
            mBrowser = engine.newBrowser();
            CookieStore cookieStore = engine.cookieStore();
            // Clearing the login engine's cookies means each login starts without a previous web
            // session.
            cookieStore.deleteAll();

            FxUtils.runLater(() -> {
                mBrowserView = BrowserView.newInstance(mBrowser);
                mBrowserView.dragAndDrop().disable();
                VBox.setVgrow(mBrowserView, Priority.ALWAYS);
                // The loading view stays up until PageFiller finds the page's content element.
                showLoadingOverlay();
                cancelButton.setOnAction(event -> {
                    // Cancel only notifies the overlay listener; the browser is not closed here.
                    if (mOverlayListener != null) {
                        mOverlayListener.onRemoveOverlay();
                    } else {
                        LOGGER.warn("No Overlay Listener specified. Nothing to do on cancel");
                    }
                });

                mBrowser.engine().network().set(
                        BeforeUrlRequestCallback.class, (params -> {
                            if (params.urlRequest() != null) {
                                if (mLoginHelper != null) {
                                    // A recognised redirect is sent to about:blank, so the
                                    // redirect address itself is never loaded, and the loading
                                    // view replaces the browser.
                                    if (mLoginHelper.onUrlCallback(params.urlRequest().url())) {
                                        LOGGER.info(
                                                "Reached redirect url, showing loading overlay");
                                        showLoadingOverlay();
                                        return BeforeUrlRequestCallback.Response.redirect("about:blank");
                                    }
                                }
                            } else {
                                // A request without URL data shows the browser view and is allowed
                                // to proceed.
                                showBrowserOverlay();
                                LOGGER.warn("params.getUrlRequest() is null");
                            }
                            return BeforeUrlRequestCallback.Response.proceed();
                        })
                );

                mBrowser.engine().network().set(
                        ReceiveHeadersCallback.class,
                        params -> {
                            // Only responses whose URL contains client_id= are checked. A 400
                            // shows the device-registration message and deletes the registration
                            // through the helper, and any higher code shows the generic failure.
                            // The headers always pass through unchanged.
                            if (params.urlRequest().url().contains("client_id=")) { //sign-in page
                                LOGGER.debug("Webpage auth response code: " + params.responseCode());
                                if (params.responseCode() == 400) {
                                    exitOnError(LocaleManager.bindMessage("label_login_failed"),
                                            LocaleManager.bindMessage("edge_login_failed_new_dev_reg"));
                                    mLoginHelper.deleteDeviceRegistration();
                                } else if (params.responseCode() > 400) {
                                    exitOnError(LocaleManager.bindMessage("label_login_failed"),
                                            LocaleManager.bindMessage("edge_login_unknown_error"));
                                }
                            }
                            return ReceiveHeadersCallback.Response.override(params.httpHeaders());
                        }
                );

                // Any frame load failure ends the login with the invalid-URL message.
                mBrowser.navigation()
                        .on(FrameLoadFailed.class, event -> {
                            LOGGER.warn("Unable to load web page: {}", event.url());
                            exitOnError(LocaleManager.bindMessage("label_login_failed"),
                                    LocaleManager.bindMessage("edge_login_invalid_url"));
                        });

                mBrowserBridge = new BrowserBridge(mBrowser);
                // This callback runs on PageFiller's polling thread once the page is ready; it
                // shows the browser and injects the bridge scripts.
                mWebPageFiller = new PageFiller(mBrowser, () -> {
                    showBrowserOverlay();
                    mBrowserBridge.installScripts();
                });

                // Called last so the callbacks and the bridge exist before the helper makes its
                // first request.
                startLogin();
            });
        }, "BrowserStartupThread").start();
    }

    public void setOverlayListener(OverlayListener listener) {
        this.mOverlayListener = listener;
    }

    /**
     * Loads a new loading view only when the box is empty or shows the browser; an existing
     * loading view is kept, and each swap loads the layout again.
     */
    private void showLoadingOverlay() {
        FxUtils.runLater(() -> {
            try {
                if (contentVBox.getChildren().isEmpty() || contentVBox.getChildren()
                        .contains(mBrowserView)) {
                    Pair2<Parent, LoginLoadingController> loading = LoginLoadingController.create();
                    VBox.setVgrow(loading.getFirst(), Priority.ALWAYS);
                    contentVBox.getChildren().clear();
                    contentVBox.getChildren().add(loading.getFirst());
                }
            } catch (IOException e) {
                LOGGER.error("Unable to open login", e);
            }
        });
    }

    /**
     * Shows the browser view unless it already fills the box; it is posted to the FX thread
     * because callers include network and PageFiller threads.
     */
    private void showBrowserOverlay() {
        FxUtils.runLater(() -> {
            if (contentVBox.getChildren().isEmpty() ||
                    !contentVBox.getChildren().contains(mBrowserView)) {
                contentVBox.getChildren().clear();
                contentVBox.getChildren().add(mBrowserView);
            }
        });
    }

    /**
     * loadUrlAndWait blocks for up to 30 seconds, so it runs on its own thread; a timeout or any
     * other exception shows the webpage-timeout message, and the loading view is requested right
     * after the thread starts.
     */
    public void navigateBrowser(String url) {
        Thread thread = new Thread(() -> {
            try {
                mBrowser.navigation().loadUrlAndWait(url, Duration.ofSeconds(30));
            } catch (Exception exc) {
                FxUtils.runLater(() -> exitOnError(LocaleManager.bindMessage("label_login_failed"),
                        LocaleManager.bindMessage("edge_login_failed_webpage_timeout")));
            }
        });
        thread.start();
        showLoadingOverlay();
    }

    @Override
    public void onProgress(int mCurrProgress, int mMaxProgress, LoginStep mCurrStep,
                           ClientSession clientSession) {
        // Only a non-null session counts as logged in; it activates the app and saves the
        // credentials held by the bridge, including edits the user made on the page, and the
        // progress values are not used.
        if (clientSession != null) {
            LOGGER.debug("Session is available, logged in.");
            ApplicationContext.getInstance().setAppActive(true);
            ApplicationContext.getInstance().getSettings().saveCredentials(mBrowserBridge.getCredentials());
        }
    }

    @Override
    public void onError(net.dalnovan.eii.client.http.Error mError, LoginStep mCurrStep) {
        LOGGER.error(mError.getError());
        // Steps not listed below keep this generic message; mError itself is only logged.
        String error = "edge_login_unknown_error";
        switch (mCurrStep) {
            case Registration:
                error = "edge_login_registration";
                break;
            case Authentication:
                error = "edge_login_authentication";
                break;
            case Authorization:
                error = "edge_login_authorization";
                break;
            case WorldEntry:
                error = "edge_login_entry";
                break;
            case NoNetwork:
                error = "edge_no_network";
                break;
            case IdentityNotFound:
                error = "edge_session_not_found";
                break;
        }

        exitOnError(LocaleManager.bindMessage("label_login_failed"), LocaleManager.bindMessage(error));
    }

    @Override
    public void onConfirmEntry(ConfirmEntryAsync mConfirmEntryAsync) {
        LOGGER.info("Exiting device is logged, asking user to active this client.");
        // The dialog is created on the FX thread with the main stage as parent, and the user's
        // choice goes back through ConfirmEntryDialog to the async request.
        FxUtils.runLater(() -> {
            ConfirmEntryDialog dialog = new ConfirmEntryDialog(
                    AppController.getInstance().getMainStage(), AlertType.ALERT, mConfirmEntryAsync);
            dialog.setTitleBinding(LocaleManager.bindMessage("title_existing_session"));
            dialog.setMessageBinding(LocaleManager.bindMessage("message_existing_session"));
            dialog.show();
        });

    }

    @Override
    public void dispose() {
        LOGGER.debug("Disposing login Browser");

        mWebPageFiller.stop();
        if (mBrowser != null) {
            // On Windows the browser is closed on a separate thread; elsewhere it is closed on the
            // FX thread, directly when already on it.
            if (OSValidator.isWindows()) {
                Thread thredWin = new Thread(this::disposeBrowser, "LoginBrowserDisposal");
                thredWin.start();
            } else {
                if (Platform.isFxApplicationThread()) {
                    disposeBrowser();
                } else {
                    FxUtils.runLater(this::disposeBrowser);
                }
            }
        }
    }

    private void disposeBrowser() {
        try {
            // Removing the URL callback first stops further requests from reaching the login
            // helper while the browser closes; any failure is only logged.
            mBrowser.engine().network().remove(BeforeUrlRequestCallback.class);
            mBrowser.close();
            mBrowser = null;
            LOGGER.debug("Login browser disposed");
        } catch (Exception e) {
            LOGGER.error("Exception disposing login browser.", e);
        }
    }

    private void startLogin() {
        try {
            // A null helper is only logged, while any exception from opening or starting it ends
            // in the invalid-URL error.
            mLoginHelper = ApplicationContext.getInstance().openLoginHelper(this, REDIRECT_URL);
            if (mLoginHelper != null) {
                mLoginHelper.login();
            } else {
                LOGGER.error("Unable to create Login helper!");
            }
        } catch (Exception e) {
            LOGGER.error("Unable to login", e);
            exitOnError(LocaleManager.bindMessage("label_login_failed"),
                    LocaleManager.bindMessage("edge_login_invalid_url"));
        }
    }

    /**
     * Runs on the FX thread, removes the overlay first when a listener is set, then shows a
     * parentless alert with the given bindings.
     */
    private void exitOnError(StringBinding title, StringBinding message) {
        FxUtils.runLater(() -> {
            if (mOverlayListener != null) {
                mOverlayListener.onRemoveOverlay();
            }
            MessageDialog dialog = new MessageDialog(null, AlertType.ALERT);
            dialog.setTitleBinding(title);
            dialog.setMessageBinding(message);
            dialog.show();
        });
    }
}
