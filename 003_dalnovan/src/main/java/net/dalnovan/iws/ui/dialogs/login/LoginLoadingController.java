/*
 * Runs the progress overlay shown while a login or password reset is in progress, and turns each
 * LoginStatusEvent from the EdgeContext event bus into label, spinner and button changes.
 * initialize registers the controller as a listener. Later statuses change the UI through
 * UiRunner.run. Final states (failure, VPN update, reset success, missing VPN executable)
 * unregister the listener and relabel the exit button as OK. That button keeps its cancel handler,
 * so pressing it always runs CancelLoginTask, whose callback asks the OverlayListener to remove
 * the overlay. The owner sets the type, listener and credentials after the FXML has loaded.
 */
package net.dalnovan.iws.ui.dialogs.login;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.FileChooser;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.service.LoginEventToString;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.LoginStatusEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.LoginCredentials;
import net.dalnovan.iws_desktop_context.context.OSValidator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoginLoadingController implements EventListener {
    private Logger LOGGER = LogManager.getLogger(LoginLoadingController.class);

    /**
     * Fetched once when the controller is built; the same context is used to register, to
     * unregister and to pass to CancelLoginTask.
     */
    private EdgeContext mEdgeContext = ApplicationContext.get(EdgeContext.class);

    private OverlayListener mOverlayListener;

    private OverlayType mOverlayType;

    private LoginCredentials mLoginCredentials;

    @FXML
    private Label loadingLabel;
    @FXML
    private Label informationLabel;
    @FXML
    private Button exitButton;
    @FXML
    private Node loadingImage;
    @FXML
    private Button vpnFinderButton;


    @FXML
    public void initialize() {
        // Registration happens as soon as injection is complete, so a status can arrive before
        // setOverlayType or setOverlayListener has been called.
        mEdgeContext.addEventLisntener(this);

        exitButton.textProperty().bind(I18N.createStringBinding("button_cancel"));
        // Serves as cancel while loading and as OK after a final status, because later states only
        // rebind its text. It unregisters first so that no further status overwrites the closing
        // message. The callback removes the overlay only if a listener was set.
        exitButton.setOnAction(event -> {
            LOGGER.debug("Exit button pressed");
            mEdgeContext.removeEventListener(this);
            exitButton.setDisable(true);
            vpnFinderButton.setDisable(true);
            loadingImage.setVisible(true);
            informationLabel.textProperty().bind(I18N.createStringBinding("label_closing"));
            CancelLoginTask task = new CancelLoginTask(mEdgeContext, () -> {
                if (mOverlayListener != null) {
                    mOverlayListener.onRemoveOverlay();
                }
            });
            task.execute();
        });

    }

    public void setLoginCredentials(LoginCredentials loginCredentials) {
        mLoginCredentials = loginCredentials;
    }

    public void setOverlayListener(OverlayListener listener) {
        mOverlayListener = listener;
    }

    /**
     * Must run after FXML loading because it binds injected labels. LOGIN replaces only the main
     * label, so the information label keeps the text from the layout until a status arrives.
     */
    public void setOverlayType(OverlayType type) {
        mOverlayType = type;

        switch (mOverlayType) {
            case LOGIN:
                loadingLabel.textProperty().bind(I18N.createStringBinding("label_login_loading"));;
                break;

            case PASSWORD_RESET:
                informationLabel.textProperty().bind(I18N.createStringBinding("login_contacting_server_message"));
                loadingLabel.textProperty().bind(I18N.createStringBinding("label_password_reset"));
                break;
        }
    }

    @Override
    public void onEvent(Event event) {
        // Only LoginStatusEvent is acted on, matching getNotifyTypes; any other type falls through
        // to the empty default.
        switch (event.getEventType()) {
            case LoginStatusEvent:
                onLoginStatus(((LoginStatusEvent) event).getLoginStatus());
                break;

            default:
                break;
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        List<EventType> notifyTypes = new ArrayList<>();
        notifyTypes.add(EventType.LoginStatusEvent);
        return notifyTypes;
    }


    /**
     * Binding again replaces the label's previous binding, so each new status simply swaps the
     * shown key.
     */
    private void updateInformationLabel(String id) {
        UiRunner.run(() -> informationLabel.textProperty().bind(I18N.createStringBinding(id)));
    }

    /**
     * Final state: the listener is dropped, the spinner is hidden and the exit button becomes OK,
     * which still runs the cancel handler and closes the overlay.
     */
    private void passwordResetSuccess(String id) {
        mEdgeContext.removeEventListener(this);
        UiRunner.run(() -> {
            loadingImage.setVisible(false);
            loadingLabel.textProperty().bind(I18N.createStringBinding("label_success"));
            informationLabel.textProperty().bind(I18N.createStringBinding(id));
            exitButton.textProperty().bind(I18N.createStringBinding("button_ok_label"));
        });
    }

    private void vpnUpdateNotification() {
        mEdgeContext.removeEventListener(this);
        UiRunner.run(() -> {
            loadingImage.setVisible(false);
            loadingLabel.textProperty().bind(I18N.createStringBinding("label_vpn_update"));
            informationLabel.textProperty().bind(I18N.createStringBinding("label_vpn_update_installing"));
            exitButton.textProperty().bind(I18N.createStringBinding("button_ok_label"));
        });
    }

    /**
     * The title key is chosen before the UI runnable so that the lambda captures a fixed value:
     * the mac message on macOS, the Windows message everywhere else.
     */
    private void locateVpnSetup() {
        String message;
        if( OSValidator.isMac()) {
            message = "path_finder_vpn_dialog_msg_mac";
        }else {
            message = "path_finder_vpn_dialog_msg_windows";
        }

        mEdgeContext.removeEventListener(this);
        UiRunner.run(() -> {
            vpnFinderButton.textProperty().bind(I18N.createStringBinding("button_find_vpn"));
            vpnFinderButton.setVisible(true);
            vpnFinderButton.setOnAction(event -> {
                LOGGER.debug("Locate VPN button pressed");

                FileChooser fileChooser = new FileChooser();
                fileChooser.titleProperty().bind(I18N.createStringBinding(message));

                // With a null owner the chooser has no parent window. Cancelling it returns null
                // and changes nothing, so the button stays available for another try.
                File vpnFile = fileChooser.showOpenDialog(null);

                if (vpnFile != null) {
                    mLoginCredentials.setVpnPath(vpnFile.getAbsolutePath());
                    // Firing the exit button reuses its handler: CancelLoginTask runs and the
                    // overlay closes, with the chosen path already stored in the credentials.
                    exitButton.fire();
                }
            });
        });
    }

    private void failureNotification(String id) {
        mEdgeContext.removeEventListener(this);
        UiRunner.run(() -> {
            loadingImage.setVisible(false);
            // Any type other than PASSWORD_RESET, including null, gets the login-failed heading.
            if (OverlayType.PASSWORD_RESET.equals(mOverlayType)) {
                loadingLabel.textProperty().bind(I18N.createStringBinding("label_password_reset_failed"));
            } else {
                loadingLabel.textProperty().bind(I18N.createStringBinding("label_login_failed"));
            }
            informationLabel.textProperty().bind(I18N.createStringBinding(id));
            exitButton.textProperty().bind(I18N.createStringBinding("button_ok_label"));
        });
    }

    private void onLoginStatus(LoginStatusEvent.LoginStatus loginUpdate) {
        // msg is an I18N key from LoginEventToString, so every branch shows the text for the exact
        // status it received.
        String msg = LoginEventToString.toString(loginUpdate);

        switch (loginUpdate) {
            case EPSW_ERR_INVALID_URL:
            case EPSW_ERR_INVALID_CREDS:
            case EPSW_ERR_PROCESS_FAILURE:
            case EPSW_ERR_GENERAL_ERROR:
            case EPSW_ERR_INVALID_MODE:
            case EPSW_ERR_UNAUTHORIZED:
            case VPN_ERR_ALREADY_RUNNING:
            case VPN_ERR_TRY_AGAIN:
            case VPN_ERR_NOT_AVAILABLE:
            case VPN_ERR_NO_GATEWAY:
            case VPN_ERR_LOGIN_FAILED:
            case VPN_ERR_GENERAL_ERROR:
            case VPN_ERR_NO_IMPL_FOR_OS:
            case VPN_ERR_CLI_NOT_STARTED:
            case VPN_ERR_CONNECTION_TIMEOUT:
            case VPN_ERR_AUTH_TIMEOUT:
            case VPN_ERR_NETWORK_ERROR:
            case VPN_ERR_UNKNOWN:
            case PW_RST_ERR_INVALID_URL:
            case PW_RST_ERR_INVALID_USER:
            case PW_RST_ERR_SERVER_NOT_CONFIGURED:
            case PW_RST_ERR_INVALID_EMAIL:
            case PW_RST_ERR_PARSE_ERROR:
            case PW_RST_ERR_GENERAL_ERROR:
                failureNotification(msg);
                break;

            case EPSW_CONTACTING_SERVER:
            case VPN_STARTING:
            case VPN_UPDATE_DOWNLOADING:
                updateInformationLabel(msg);
                break;

            case VPN_CONNECTING:
            case VPN_CONNECTED:
                break;

            // Completion only updates the text and keeps the listener registered; nothing here
            // removes the overlay.
            case EPSW_COMPLETE:
                LOGGER.debug("Login completed");
                updateInformationLabel(msg);
                break;

            // A bad VPN executable path flags the credentials for a path override, shows the
            // find-VPN button and also shows the failure text.
            case VPN_ERR_INVALID_EXEC_PATH:
                if (mLoginCredentials != null) {
                    mLoginCredentials.setVpnPathOverride(true);
                }
                locateVpnSetup();
                failureNotification(msg);
                break;

            case VPN_UPDATE_INSTALLING_EXITING:
                vpnUpdateNotification();
                break;

            case PW_RST_SUCCESS:
                passwordResetSuccess(msg);
                break;


            default:
                LOGGER.debug("Unhandled login update " + loginUpdate);
                failureNotification(msg);
                break;
        }
    }

    public enum OverlayType {
        LOGIN,
        PASSWORD_RESET
    }
}
