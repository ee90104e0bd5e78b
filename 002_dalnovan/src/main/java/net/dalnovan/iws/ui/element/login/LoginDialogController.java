/*
 * Builds the login window content from FXML and manages at most one sign-in overlay stacked above
 * it. create loads the layout and returns the root together with its controller, and initialize
 * binds the localized texts and wires the login and cancel buttons. startLogin adds the web view
 * root to the stack pane, disables the main pane and pauses enter key handling. onRemoveOverlay,
 * called back by the web view, reverses each of those steps and disposes the web view controller.
 */
package net.dalnovan.iws.ui.element.login;

import java.io.IOException;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.element.DisposableController;
import net.dalnovan.iws.ui.element.Pair2;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Content of the login window. Login opens the sign-in web view as an overlay on top of the
 * window; the web view's cancel or an error removes it again. Enter key handling is turned off
 * while the overlay is shown.
 */
public class LoginDialogController implements OverlayListener, DisposableController {

    private static final Logger LOGGER = LogManager.getLogger(LoginDialogController.class);

    @FXML private StackPane stackPane;
    @FXML private Pane mainPane;
    @FXML private Label headerLabel;
    @FXML private Button loginButton;
    @FXML private Button cancelButton;

    /**
     * Optional. While it is null, opening and closing the overlay change no key handling.
     */
    private EnterKeyListener mEnterKeyListener;
    /**
     * Non-null exactly while the overlay sits in the stack pane; startLogin and onRemoveOverlay
     * both test it first.
     */
    private Pair2<Parent, LoginWebViewController> mOverlay;

    public static Pair2<Parent, LoginDialogController> create() throws IOException {
        final FXMLLoader loader = new FXMLLoader(
                LoginDialogController.class.getResource("/layout/login/login_dialog.fxml"));
        // Arguments are evaluated left to right, so load runs before getController, which
        // FXMLLoader fills only during loading.
        return new Pair2<>(loader.load(), loader.getController());
    }

    @FXML
    private void initialize() {
        headerLabel.textProperty().bind(LocaleManager.bindMessage("label_login_header"));
        loginButton.textProperty().bind(LocaleManager.bindMessage("button_login"));
        cancelButton.textProperty().bind(LocaleManager.bindMessage("button_cancel"));
        loginButton.setOnAction(event -> {
            LOGGER.debug("Login button is clicked");
            startLogin();
        });
        cancelButton.setOnAction(event -> {
            LOGGER.info("Login cancelled. Exiting app.");
            // Cancel ends the whole JavaFX application, not only this window.
            Platform.exit();
        });
    }

    public void setEnterKeyListener(EnterKeyListener listener) {
        mEnterKeyListener = listener;
    }

    /**
     * Opens the sign-in web view, which starts the login itself. Does nothing while it is open.
     */
    public void startLogin() {
        if (mOverlay != null) {
            return;
        }
        try {
            mOverlay = LoginWebViewController.create();
            // The listener is set before the node is shown, so an early cancel or error from the
            // web view still reaches onRemoveOverlay.
            mOverlay.getSecond().setOverlayListener(this);
            stackPane.getChildren().add(mOverlay.getFirst());
            // Blocks the login and cancel buttons while the overlay covers them.
            mainPane.setDisable(true);
            if (mEnterKeyListener != null) {
                mEnterKeyListener.setKeyListening(false);
            }
        } catch (IOException e) {
            LOGGER.error("Unable to open login web view", e);
            // Keeps the guard open for a retry; create threw before any node was added to the
            // stack pane.
            mOverlay = null;
        }
    }

    @Override
    public void onRemoveOverlay() {
        // A repeated remove request after the overlay is gone is ignored.
        if (mOverlay == null) {
            return;
        }
        LOGGER.debug("Closing login overlay");
        stackPane.getChildren().remove(mOverlay.getFirst());
        // Disposed before the reference is dropped, because this field is the only place here that
        // holds the web view controller.
        mOverlay.getSecond().dispose();
        mOverlay = null;
        mainPane.setDisable(false);
        if (mEnterKeyListener != null) {
            mEnterKeyListener.setKeyListening(true);
        }
    }

    @Override
    public void dispose() {
        // Disposes only the overlay controller. The node stays in the stack pane, and the enter
        // key listener is not touched.
        if (mOverlay != null) {
            mOverlay.getSecond().dispose();
            mOverlay = null;
        }
    }
}
