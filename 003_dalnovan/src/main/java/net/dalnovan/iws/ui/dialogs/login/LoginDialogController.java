/*
 * Drives the login dialog: once FXML injects the controls, it takes the shared credentials from
 * the edge context, registers itself as an event listener, binds localized texts, fills the fields
 * from the credentials and wires the control handlers. Login, password reset and advanced setup
 * each load an overlay FXML into the stack pane on top of a dimmed, blurred main pane. Before any
 * overlay opens, field values are copied into the credentials object and saved. Closing an overlay
 * adopts saved advanced settings and refills the fields. The system auto-start checkbox works both
 * ways: a user change is pushed to the edge context, and a backend auto-start event updates the
 * checkbox.
 */
package net.dalnovan.iws.ui.dialogs.login;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.FadeTransition;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.effect.GaussianBlur;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.dialogs.HelpDialog;
import net.dalnovan.iws.ui.dialogs.HelpDialogSelector;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.event.SystemAutoStartChangedEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.LoginCredentials;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * helper class for the login dialog UI.
 */
public class LoginDialogController implements OverlayListener, EventListener
{
	/**
	 * Duration in milliseconds of every fade and blur animation in showOverlay and closeOverlay.
	 */
	private static final int TRANSITION_TIME = 250;
	/**
	 * Applied by isSettingsFieldsValid to an empty or whitespace-only field, and replaced by an
	 * empty style once the field passes.
	 */
	private static final String TEXT_FIELD_ERROR_STYLE = "-fx-background-color: #ff8080;";
	
    private final Logger LOGGER = LogManager.getLogger(LoginDialogController.class);
    /**
     * These are resolved when the controller is constructed, so they are available before
     * initialize runs.
     */
    private final EdgeContext mEdgeContext = ApplicationContext.get(EdgeContext.class);
	private final SystemArgs mSystemArgs = ApplicationContext.get(SystemArgs.class);

    /**
     * Root node of the overlay now shown, or null when none is shown; closeOverlay removes it and
     * animates only when it is non-null.
     */
    private Parent mChild;
    /**
     * Edited in place by updateCredentials and the VPN checkbox handler; closeOverlay can replace
     * it with the advanced setup controller's credentials.
     */
    private LoginCredentials mLoginCredentials;
    /**
     * Non-null only while the advanced setup overlay is open, which makes handleLoginClicked save
     * that overlay instead of logging in.
     */
    private LoginAdvancedSetupController mLoginAdvancedSetupController;
    /**
     * Set when a loading overlay opens and cleared in onRemoveOverlay; while it is set, a login
     * click starts nothing.
     */
    private LoginLoadingController mLoginLoadingController;
    /**
     * Chooses which login overload handleLoginClicked calls.
     */
    private boolean mAutoLoginOnOpen;

    @FXML private Label headerLabel;
    @FXML private Label usernameLabel;
    @FXML private Label passwordLabel;
    @FXML private Label serverUrlLabel;
    @FXML private Label vpnUrlLabel;
    @FXML private Label autoStartWarningLabel;
    @FXML private Button helpButton;
    @FXML private Button loginButton;
    @FXML private Button cancelButton;
    @FXML private Button resetPasswordButton;
    @FXML private Button advancedSetupButton;
    @FXML private StackPane stackPane;
    @FXML private BorderPane mainPane;
    @FXML private TextField usernameTextfield;
    @FXML private TextField passwordTextfield;
    @FXML private TextField serverUrlTextfield;
    @FXML private TextField vpnUrlTextfield;
    @FXML private CheckBox rememberPasswordCheckbox;
    @FXML private CheckBox autoVpnCheckbox;
    @FXML private CheckBox systemAutoStart;
    @FXML private ImageView brandHeader;

    @FXML
    public void initialize()
    {
        // The credentials must be fetched before populateSettings reads them, so this call must
        // come before it.
        mLoginCredentials = mEdgeContext.getLoginCredentials();
        mEdgeContext.addEventLisntener(this);
        setUiStrings();
        populateSettings();
        setUiEventHandlers();
        // The vendor login header is optional; when it is absent, the image view is cleared rather
        // than left with an old image.
        String image = mSystemArgs.getVendor().getLoginHeader().orElse(null);
        brandHeader.setImage(image == null ? null : new Image(image));
    }

    private void setUiStrings()
    {
        // Texts are bound to I18N bindings rather than set once; the prompt texts reuse the same
        // keys as their labels.
        loginButton.textProperty().bind(I18N.createStringBinding("dialog_login_btn_login"));
        cancelButton.textProperty().bind(I18N.createStringBinding("button_cancel_label"));
        headerLabel.textProperty().bind(I18N.createStringBinding("dialog_login_lbl_header"));
        usernameLabel.textProperty().bind(I18N.createStringBinding("dialog_login_lbl_username"));
        usernameTextfield.promptTextProperty().bind(I18N.createStringBinding("dialog_login_lbl_username"));
        passwordLabel.textProperty().bind(I18N.createStringBinding("dialog_login_lbl_password"));
        passwordTextfield.promptTextProperty().bind(I18N.createStringBinding("dialog_login_lbl_password"));
        resetPasswordButton.textProperty().bind(I18N.createStringBinding("edge_dialogs_login_btn_password_reset"));
        rememberPasswordCheckbox.textProperty().bind(I18N.createStringBinding("edge_dialogs_login_btn_remember_password"));
        advancedSetupButton.textProperty().bind(I18N.createStringBinding("dialog_login_lbl_advanced_setup"));
        helpButton.textProperty().bind(I18N.createStringBinding("button_help_label"));
        serverUrlLabel.textProperty().bind(I18N.createStringBinding("edge_dialogs_login_lbl_server_uri"));
        serverUrlTextfield.promptTextProperty().bind(I18N.createStringBinding("edge_dialogs_login_lbl_server_uri"));
        vpnUrlLabel.textProperty().bind(I18N.createStringBinding("edge_dialogs_login_lbl_vpnaddress"));
        vpnUrlTextfield.promptTextProperty().bind(I18N.createStringBinding("edge_dialogs_login_lbl_vpnaddress"));
        autoVpnCheckbox.textProperty().bind(I18N.createStringBinding("edge_dialogs_login_btn_vpnauto"));
        systemAutoStart.textProperty().bind(I18N.createStringBinding("checkbox_auto_start_auto_reconnect"));
        autoStartWarningLabel.textProperty().bind(I18N.createStringBinding("label_auto_start_warning"));
    }

    /**
     * Runs at initialization and again after each overlay closes, so the fields show whichever
     * credentials object is current.
     */
    private void populateSettings()
    {
        passwordTextfield.setText(mLoginCredentials.getPassword());
        usernameTextfield.setText(mLoginCredentials.getUser());
        serverUrlTextfield.setText(mLoginCredentials.getServerUri());
        vpnUrlTextfield.setText(mLoginCredentials.getVpnUri());
        rememberPasswordCheckbox.setSelected(mLoginCredentials.isRememberPassword());

        // AUTO_LOGIN_VPN gives a checked, editable checkbox; AUTO_LOGIN_WITH_CREDS gives a checked
        // but disabled checkbox; NO_VPN only disables the URL field. Any other value leaves the
        // controls as they are.
        if (LoginCredentials.Vpn.AUTO_LOGIN_VPN.equals(mLoginCredentials.getVpn()))
        {
            autoVpnCheckbox.setSelected(true);
            autoVpnCheckbox.setDisable(false);
            vpnUrlTextfield.setDisable(false);
        }
        else if (LoginCredentials.Vpn.AUTO_LOGIN_WITH_CREDS.equals(mLoginCredentials.getVpn()))
        {
            autoVpnCheckbox.setSelected(true);
            autoVpnCheckbox.setDisable(true);
            vpnUrlTextfield.setDisable(false);
        }
        else if (LoginCredentials.Vpn.NO_VPN.equals(mLoginCredentials.getVpn()))
        {
            vpnUrlTextfield.setDisable(true);
        }

        // When auto start is unsupported, both controls are hidden and unmanaged, so they take no
        // space in the layout.
        if (mEdgeContext.isSystemAutoStartSupported())
        {
            boolean autoStart = mEdgeContext.isSystemAutoStartEnabled();
            systemAutoStart.setSelected(autoStart);
            autoStartWarningLabel.setVisible(autoStart);
        }
        else
        {
            systemAutoStart.setVisible(false);
            systemAutoStart.setManaged(false);
            autoStartWarningLabel.setVisible(false);
            autoStartWarningLabel.setManaged(false);
        }
    }

    private void setUiEventHandlers()
    {
        // Opens the loading overlay in PASSWORD_RESET mode and then sends the reset request with
        // the values now in the fields.
        resetPasswordButton.setOnAction( action ->
        {
            LOGGER.debug("Reset password button is pressed");
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/login/login_loading.fxml"));
            showOverlay(loader);
            // The loader only yields its controller after load(), which happens inside
            // showOverlay, so this call must follow showOverlay.
            mLoginLoadingController = loader.getController();
            mLoginLoadingController.setOverlayType(LoginLoadingController.OverlayType.PASSWORD_RESET);
            mLoginLoadingController.setOverlayListener(this);
            mLoginLoadingController.setLoginCredentials(mLoginCredentials);
            updateCredentials();
            mEdgeContext.sendPasswordReset(mLoginCredentials);
        });

        advancedSetupButton.setOnAction( action ->
        {
            LOGGER.debug("Showing advanced setup overlay");
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/login/login_advanced_setup.fxml"));
            showOverlay(loader);
            mLoginAdvancedSetupController = loader.getController();
            mLoginAdvancedSetupController.setLoginCredentials(mLoginCredentials);
            mLoginAdvancedSetupController.setOverlayListener(this);
        });

        // Toggling the checkbox switches the VPN mode between AUTO_LOGIN_VPN and NO_VPN at once,
        // and enables the VPN URL field only when it is checked.
        autoVpnCheckbox.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                if (autoVpnCheckbox.isSelected())
                {
                    mLoginCredentials.setVpnSetup(LoginCredentials.Vpn.AUTO_LOGIN_VPN);
                    vpnUrlTextfield.setDisable(false);
                }
                else
                {
                    mLoginCredentials.setVpnSetup(LoginCredentials.Vpn.NO_VPN);
                    vpnUrlTextfield.setDisable(true);
                }
            }
        });

        loginButton.setOnAction(action ->
        {
            LOGGER.debug("Login button is clicked...");
            handleLoginClicked();
        });

        // Field edits are saved before the JavaFX platform exits, so they persist even without a
        // login.
        cancelButton.setOnAction(action ->
        {
           LOGGER.debug("Cancel is pressed...");
           updateCredentials();
           mEdgeContext.saveLoginCredentials(mLoginCredentials);
           Platform.exit();
        });

        helpButton.setOnAction(action -> {
            HelpDialog helpDialog = new HelpDialog(HelpDialogSelector.LOGIN);
            helpDialog.show();
        });

        // This one checkbox sets both system auto start and forced reconnect, and shows the
        // warning label whenever it is checked.
        systemAutoStart.setOnAction(action -> {
        	mEdgeContext.setSystemAutoStart(systemAutoStart.isSelected());
			mEdgeContext.setForceReconnectEnabled(systemAutoStart.isSelected());
            autoStartWarningLabel.setVisible(systemAutoStart.isSelected());
        });
    }

    /**
     * Takes effect only if it is set before handleLoginClicked runs.
     */
    public void setAutoLoginOnOpen(boolean autoLogin)
    {
        mAutoLoginOnOpen = autoLogin;
    }

    /**
     * There are three outcomes: save the advanced setup overlay, start a login, or do nothing when
     * a loading overlay is already open or a field fails validation.
     */
    public void handleLoginClicked()
    {
        // If the advanced setup overlay is active, the login click saves its settings instead.
        if (mLoginAdvancedSetupController != null)
        {
            mLoginAdvancedSetupController.handleSaveButtonClicked();
        }
        else if (mLoginLoadingController == null && isSettingsFieldsValid() == true)
        {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/login/login_loading.fxml"));
            showOverlay(loader);
            mLoginLoadingController = loader.getController();
            mLoginLoadingController.setOverlayType(LoginLoadingController.OverlayType.LOGIN);
            mLoginLoadingController.setOverlayListener(this);
            mLoginLoadingController.setLoginCredentials(mLoginCredentials);
            // The field values are copied again after the overlay is set up, so the login uses
            // what the fields hold at this moment.
            updateCredentials();
            if(mAutoLoginOnOpen)
            {
            	// Passes Long.MAX_VALUE as a second argument; without auto login the one-argument
            	// overload is used.
            	mEdgeContext.login(mLoginCredentials, Long.MAX_VALUE);
            }
            else
            {
                mEdgeContext.login(mLoginCredentials);            	
            }
        }
    }

    /**
     * Copies every field into the shared credentials. The VPN mode is changed here only to move
     * NO_VPN up to AUTO_LOGIN_VPN; the checkbox handler makes the other switches.
     */
    private void updateCredentials()
    {
        mLoginCredentials.setPassword(passwordTextfield.getText());
        mLoginCredentials.setRememberPassword(rememberPasswordCheckbox.isSelected());
        mLoginCredentials.setServerUri(serverUrlTextfield.getText());
        mLoginCredentials.setUser(usernameTextfield.getText());
        mLoginCredentials.setVpnUri(vpnUrlTextfield.getText());

        // 'Auto Login' checkbox will override a no VPN login with a Auto Login with VPN.
        if(LoginCredentials.Vpn.NO_VPN.equals(mLoginCredentials.getVpn()) && autoVpnCheckbox.isSelected())
        {
            mLoginCredentials.setVpnSetup(LoginCredentials.Vpn.AUTO_LOGIN_VPN);
        }
    }

    /**
     * Gets called when the current overlay needs to be closed with no other actions.
     */
    @Override
    public void onRemoveOverlay()
    {
        // Clearing the loading controller lets the next login click open a new loading overlay.
        mLoginLoadingController = null;
        closeOverlay();
    }

    // sets up the current FXML file as a child overlay and then performs a transition
    // of the parent background and the overlay into their respective states
    private void showOverlay(FXMLLoader loader)
    {
        // The overlay goes on top because it is added last to the stack pane. Any exception, such
        // as a failed FXML load, is logged and not rethrown, so the caller carries on.
        LOGGER.debug("Showing overlay...");

        try
        {
            // Saving first keeps the stored credentials current with what the user typed before
            // the overlay hides the fields.
            updateCredentials(); // Write any values to the credentials object that haven't been yet.
            mEdgeContext.saveLoginCredentials(mLoginCredentials);
            mChild = loader.load();
            stackPane.getChildren().add(mChild);

            // The overlay fades from transparent to opaque while the main pane fades from full
            // opacity to 0.7, both over TRANSITION_TIME.
            FadeTransition ft = new FadeTransition(Duration.millis(TRANSITION_TIME), mChild);
            ft.setFromValue(0.0);
            ft.setToValue(1.0);
            ft.setCycleCount(1);
            ft.setAutoReverse(false);
            ft.play();

            FadeTransition mainFade = new FadeTransition(Duration.millis(TRANSITION_TIME), mainPane);
            mainFade.setFromValue(1.0);
            mainFade.setToValue(0.7);
            mainFade.setCycleCount(1);
            mainFade.setAutoReverse(false);
            mainFade.play();

            GaussianBlur blur = new GaussianBlur();
            mainPane.setEffect(blur);
            // The blur radius is animated through a temporary DoubleProperty: the timeline moves
            // it from 0 to 30 over TRANSITION_TIME, and the listener copies each value into the
            // blur radius.
            DoubleProperty value = new SimpleDoubleProperty(0);
            value.addListener((observable, oldValue, newValue) -> blur.setRadius(Double.valueOf(newValue.doubleValue())));
            Timeline timeline = new Timeline();
            KeyValue kv = new KeyValue(value, 30);
            KeyFrame kf = new KeyFrame(Duration.millis(TRANSITION_TIME), kv);
            timeline.getKeyFrames().add(kf);
            timeline.play();
        }
        catch (Exception e)
        {
            LOGGER.error("Error", e);
        }
    }

    // performs a transition of the current overlay and the parent background into
    // their respective states and then removes the overlay
    private void closeOverlay()
    {
        // Check if we were in the advanced settings and should adopt them.
        if(mLoginAdvancedSetupController != null && mLoginAdvancedSetupController.isSettingsSaved() )
        {
            LOGGER.info("Applying settings from Advanced Setup...");
            mLoginCredentials = mLoginAdvancedSetupController.getLoginCredentials();
        }

        mLoginAdvancedSetupController = null;
        // Refills the fields from the credentials now current, whether adopted or kept.
        populateSettings();

        if (mChild != null)
        {
            LOGGER.debug("Closing overlay...");
            // The overlay node is removed from the stack pane at once, while the main pane fades
            // back from 0.7 to full opacity.
            stackPane.getChildren().remove(mChild);

            FadeTransition ft = new FadeTransition(Duration.millis(TRANSITION_TIME), mChild);
            ft.setFromValue(1.0);
            ft.setToValue(0.0);
            ft.setCycleCount(1);
            ft.setAutoReverse(false);
            ft.play();

            FadeTransition mainFade = new FadeTransition(Duration.millis(TRANSITION_TIME), mainPane);
            mainFade.setFromValue(0.7);
            mainFade.setToValue(1.0);
            mainFade.setCycleCount(1);
            mainFade.setAutoReverse(false);
            mainFade.play();

            GaussianBlur blur = new GaussianBlur();
            // Clearing the effect removes the main pane's blur at once.
            mainPane.setEffect(null);
            DoubleProperty value = new SimpleDoubleProperty(0);
            value.addListener( (observable, oldValue, newValue) ->  blur.setRadius((newValue).doubleValue()));
            Timeline timeline = new Timeline();
            KeyValue kv = new KeyValue(value, 30);
            KeyFrame kf = new KeyFrame(Duration.millis(TRANSITION_TIME), kv);
            timeline.getKeyFrames().add(kf);
            timeline.play();

            // Reset so that a later closeOverlay with no overlay shown only refills the fields.
            mChild = null;
        }
    }
    
    /**
     * Each field is checked without stopping at the first failure, so every invalid field is
     * marked and logged in one pass. StringUtils.isWhitespace is true for an empty or
     * whitespace-only string, so "" and "  " fail and " a" passes.
     */
    private boolean isSettingsFieldsValid()
    {
        boolean isValid = true;

        if (StringUtils.isWhitespace(usernameTextfield.getText()) )
        {
            isValid = false;
            usernameTextfield.setStyle(TEXT_FIELD_ERROR_STYLE);
            LOGGER.warn("Value of username field is invalid");
        }
        else
        {
            usernameTextfield.setStyle("");
        }
        if (StringUtils.isWhitespace(passwordTextfield.getText()) )
        {
            isValid = false;
            passwordTextfield.setStyle(TEXT_FIELD_ERROR_STYLE);
            LOGGER.warn("Value of user password field is invalid");
        }
        else
        {
            passwordTextfield.setStyle("");
        }
        if (StringUtils.isWhitespace(serverUrlTextfield.getText()) )
        {
            isValid = false;
            serverUrlTextfield.setStyle(TEXT_FIELD_ERROR_STYLE);
            LOGGER.warn("Value of server address field is invalid");
        }
        else
        {
            serverUrlTextfield.setStyle("");
        }

        // The VPN address is required only while auto VPN is checked; when it is unchecked, the
        // field's style is cleared whatever it holds.
        if (autoVpnCheckbox.isSelected() && StringUtils.isWhitespace(vpnUrlTextfield.getText()) )
        {
            isValid = false;
            vpnUrlTextfield.setStyle(TEXT_FIELD_ERROR_STYLE);
            LOGGER.warn("Value of VPN address field is invalid");
        }
        else
        {
            vpnUrlTextfield.setStyle("");
        }

        return isValid;
    }

	@Override
	public void onEvent( Event event ) 
	{
		// Only SystemAutoStartChangedEvent is handled; every other event type is ignored.
		switch( event.getEventType() )
		{
			case SystemAutoStartChangedEvent:
				SystemAutoStartChangedEvent autoStartEvent = (SystemAutoStartChangedEvent) event;
				// The control update is handed to UiRunner.run rather than made directly in
				// onEvent.
				UiRunner.run( () -> 
				{
					// Guards the case where the event arrives before FXML has injected the
					// checkbox.
					if( systemAutoStart != null )
					{
						systemAutoStart.setSelected(autoStartEvent.isAutoStartEnabled());
						autoStartWarningLabel.setVisible(autoStartEvent.isAutoStartEnabled());						
					}
				});
				
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Lists only the event type onEvent handles, in a new list on each call.
	 */
	public List<EventType> getNotifyTypes()
	{
		List<EventType> eventTypes = new ArrayList<>();
		eventTypes.add( EventType.SystemAutoStartChangedEvent );		
		return eventTypes;
	}
	
}
