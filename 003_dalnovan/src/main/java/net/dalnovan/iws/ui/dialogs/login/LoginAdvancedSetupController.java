package net.dalnovan.iws.ui.dialogs.login;

import java.io.File;
import java.util.Locale;

import javafx.beans.binding.StringBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws.ui.dialogs.HelpDialog;
import net.dalnovan.iws.ui.dialogs.HelpDialogSelector;
import net.dalnovan.iws.ui.dialogs.about.AboutDialog;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws_desktop_context.context.LoginCredentials;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Controls the advanced setup overlay. setLoginCredentials must be called after the FXML loads.
 * Event handlers and field values are set up there, not in initialize, and a LoginCredentials is
 * needed first.
 */
public class LoginAdvancedSetupController
{
    private static final Logger LOGGER = LogManager.getLogger(LoginAdvancedSetupController.class);
    /**
     * Applied to invalid VPN fields. Fields are reset with an empty style once they validate.
     */
    private static final String TEXT_FIELD_ERROR_STYLE = "-fx-background-color: #ff8080;";

    private final SystemArgs mSystemArgs = ApplicationContext.get(SystemArgs.class);
    /** Flag indicating whether user clicked "Save" button on advanced setup UI */
    private boolean mIsSettingsSaved;
    /** The overlay listener that alerts the login dialog that it needs to remove an overlay */
    private OverlayListener mOverlayListener;
    /** Login credentials window is monitoring */
    private LoginCredentials mLoginCredentials;
    /** New {@link Locale} the user has selected, applied when settings are saved */
    private Locale mTargetLocale;

    @FXML
    private Button versionButton;
    @FXML
    private Button cancelButton;
    @FXML
    private Button helpButton;
    @FXML
    private Button saveButton;
    @FXML
    private Button findVpnPathButton;
    @FXML
    private CheckBox vpnWithCredentialsCheckBox;
    @FXML
    private ChoiceBox<String> languageChoiceBox;
    @FXML
    private Label advancedSetupLabel;
    @FXML
    private Label vpnUsernameLabel;
    @FXML
    private Label vpnPasswordLabel;
    @FXML
    private Label languageChoiceLabel;
    @FXML
    private Label vpnPathLabel;
    @FXML
    private TextField vpnUsernameTextField;
    @FXML
    private TextField vpnPathTextfield;
    @FXML
    private PasswordField vpnPasswordField;
    @FXML
    private ImageView brandHeader;

    @FXML
    private void initialize()
    {
        setUiStrings();

        // set header brand
        String image = mSystemArgs.getVendor().getLoginHeader().orElse(null);
        // The vendor login header is optional. When it is absent, the view is cleared instead of
        // loading an image.
        brandHeader.setImage(image == null ? null : new Image(image));
    }

    /**
     * @brief Binds UI elements to I18N resource bundles for displaying UI element strings
     * in language selected by end user.
     *
     */
    private void setUiStrings()
    {
        advancedSetupLabel.textProperty().bind(I18N.createStringBinding("dialog_login_lbl_advanced_setup"));

        // Include current version in title of version button
        RuntimeManager runtimeManager = ApplicationContext.get(RuntimeManager.class);
        // The runtime version is passed as an argument to the localized string, so the label
        // follows locale changes.
        StringBinding currentVersionText = I18N.createStringBinding("label_software_version",
            runtimeManager.getVersion());
        versionButton.textProperty().bind(currentVersionText);
        vpnWithCredentialsCheckBox.textProperty().bind(I18N.createStringBinding("edge_dialogs_login_btn_withcredentials"));
        vpnUsernameLabel.textProperty().bind(I18N.createStringBinding("edge_dialogs_login_lbl_vpnusername"));
        vpnUsernameTextField.promptTextProperty().bind(I18N.createStringBinding("edge_dialogs_login_lbl_vpnusername"));
        vpnPasswordLabel.textProperty().bind(I18N.createStringBinding("edge_dialogs_login_lbl_vpn_password"));
        vpnPasswordField.promptTextProperty().bind(I18N.createStringBinding("edge_dialogs_login_lbl_vpn_password"));
        StringBinding languageLabelText = I18N.createStringBinding("title_locale_request", "");
        languageChoiceLabel.textProperty().bind(languageLabelText);
        helpButton.textProperty().bind(I18N.createStringBinding("button_help_label"));

        cancelButton.textProperty().bind(I18N.createStringBinding("button_cancel_label"));
        saveButton.textProperty().bind(I18N.createStringBinding("button_save_label"));
    }

    /**
     * Runs from setLoginCredentials. Calling that method more than once would add a second
     * language listener and replace the other handlers.
     */
    private void setUiEventHandlers()
    {
        // put all the button callbacks here
        versionButton.setOnAction(event ->
        {
            // show about dialog
            LOGGER.debug("Showing license info dialog...");
            PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
            Stage primaryStage = primaryStageService.getPrimaryStage();
            new AboutDialog(primaryStage).show();
        });

        // vpn with credentials check box
        vpnWithCredentialsCheckBox.setOnAction(event ->
        {
            // The username and password fields are editable only while the checkbox is ticked.
            disableVpnSettingsUiElements(!vpnWithCredentialsCheckBox.isSelected());
        });

        languageChoiceBox.getSelectionModel().selectedItemProperty().addListener(
            (ChangeListener<String>) (observable, oldValue, newValue) ->
        {
            // This only records the choice. The locale is applied in saveLanguageSettings, so
            // Cancel leaves the language unchanged. populateSettings selects the current language
            // after this listener is added, so mTargetLocale starts as the current locale.
            mTargetLocale = I18N.getLocale(newValue);
        });

        // "Save" button
        saveButton.setOnAction(event ->
        {
            LOGGER.debug("User clicked save button...");
            handleSaveButtonClicked();
        });

        // "Cancel" button
        cancelButton.setOnAction(event ->
        {
            LOGGER.debug("Canceling out of advanced setup...");
            if (mOverlayListener != null)
            {
                mOverlayListener.onRemoveOverlay();
            }

        });

        // find VPN path button
        findVpnPathButton.setOnAction(event ->
        {
            LOGGER.debug("Find VPN path button pressed");
            FileChooser fileChooser = new FileChooser();
            // A null owner means the chooser has no parent window. A null result means the user
            // dismissed it, and the existing path is kept.
            File vpnFile = fileChooser.showOpenDialog(null);

            if (vpnFile != null)
            {
                String path = vpnFile.getAbsolutePath();
                vpnPathTextfield.setText(path);
            }
        });

        // "Help" button
        helpButton.setOnAction(event -> {
            LOGGER.debug("Showing login advanced setup help dialog");
            new HelpDialog(HelpDialogSelector.LOGIN_ADVANCED_SETUP).show();
        });
    }

    /**
     * @brief Method invoked when user clicks save button from UI.
     *
     */
    public void handleSaveButtonClicked()
    {
        // Invalid input leaves the overlay open with the bad fields marked. Nothing is copied to
        // the model.
        if (isSettingsFieldsValid())
        {
            // Save current settings
            mIsSettingsSaved = true;
            setAdvancedVpnSettings();
            saveLanguageSettings();

            if (mOverlayListener != null)
            {
                mOverlayListener.onRemoveOverlay();
            }
        }
        else
        {
            LOGGER.error("User attempted to save invalid advanced setup settings");
        }
    }

    /**
     * @brief Populate observable list model to populate ChoiceBox and it with currently
     * active user config.
     *
     */
    private void populateSettings()
    {
        // The language listener is already registered, so this select also sets mTargetLocale.
        languageChoiceBox.setItems(FXCollections.observableList(I18N.getSupportedLanguages()));
        languageChoiceBox.getSelectionModel().select(I18N.getLanguage());

        vpnUsernameTextField.setText(mLoginCredentials.getVpnUser());
        vpnPasswordField.setText(mLoginCredentials.getVpnPassword());

        // A blank stored path leaves the field empty so its prompt text shows.
        if (!StringUtils.isBlank(mLoginCredentials.getVpnPath()))
        {
            vpnPathTextfield.setText(mLoginCredentials.getVpnPath());
        }

        // setSelected does not fire the checkbox's onAction, so the enabled state of the fields is
        // set here directly. The fields start enabled, which matches the ticked case.
        if (LoginCredentials.Vpn.AUTO_LOGIN_WITH_CREDS.equals(mLoginCredentials.getVpn()))
        {
            vpnWithCredentialsCheckBox.setSelected(true);
        }
        else
        {
            disableVpnSettingsUiElements(true);
        }
    }

    /**
     * @brief Setter for listening to changes in the overlay associated with the LoginDialog.
     *
     * @param[in]  listener OverlayListener
     */
    public void setOverlayListener(final OverlayListener listener)
    {
        mOverlayListener = listener;
    }

    /**
     * @brief Enable or disable the VPN settings UI elements.
     *
     * @param[in] isDisabled - Boolean indicating whether VPN username and password
     * fields are disabled.
     */
    private void disableVpnSettingsUiElements(boolean isDisabled)
    {
        vpnUsernameTextField.setDisable(isDisabled);
        vpnPasswordField.setDisable(isDisabled);
    }

    /**
     * @brief Method transfers VPN setting field values set by user to model.
     *
     */
    private void setAdvancedVpnSettings()
    {
        // Ticked selects AUTO_LOGIN_WITH_CREDS. Unticked changes AUTO_LOGIN_WITH_CREDS to
        // AUTO_LOGIN_VPN. Any other stored mode is kept.
        if (vpnWithCredentialsCheckBox.isSelected())
        {
            mLoginCredentials.setVpnSetup(LoginCredentials.Vpn.AUTO_LOGIN_WITH_CREDS);
        }
        else if (LoginCredentials.Vpn.AUTO_LOGIN_WITH_CREDS.equals(mLoginCredentials.getVpn()))
        {
            // If user disabled "Vpn with credentials" option, set VPN to auto login
            mLoginCredentials.setVpnSetup(LoginCredentials.Vpn.AUTO_LOGIN_VPN);
        }
        // Username, password and path are copied whether or not the checkbox is ticked.
        // Remember-password is always set to true.
        mLoginCredentials.setVpnUser(vpnUsernameTextField.getText());
        mLoginCredentials.setVpnPassword(vpnPasswordField.getText());
        mLoginCredentials.setRememberVpnPassword(true);
        mLoginCredentials.setVpnPath(vpnPathTextfield.getText());
    }

    /**
     * @brief Validate contents of VPN settings fields. If any fields are invalid
     * their styles are changed so that they appear "error red".
     */
    private boolean isSettingsFieldsValid()
    {
        boolean isValid = true;

        // Only the credential fields are checked, and only when the checkbox is ticked. When it is
        // unticked, validation always passes.
        if (vpnWithCredentialsCheckBox.isSelected())
        {
            // Check if VPN username is valid
            if (StringUtils.isWhitespace(vpnUsernameTextField.getText()))
            {
                isValid = false;
                vpnUsernameTextField.setStyle(TEXT_FIELD_ERROR_STYLE);
                LOGGER.warn("Value of VPN username field is invalid");
            }
            else
            {
                vpnUsernameTextField.setStyle("");
            }

            // Check if VPN password is valid
            if (StringUtils.isWhitespace(vpnPasswordField.getText()))
            {
                isValid = false;
                vpnPasswordField.setStyle(TEXT_FIELD_ERROR_STYLE);
                LOGGER.warn("Value of VPN password field is invalid");
            }
            else
            {
                vpnPasswordField.setStyle("");
            }
        }

        return isValid;
    }

    /**
     * @brief Update application language to the locale selected by the user, if any.
     */
    private void saveLanguageSettings()
    {
        // Null when no selection was ever made. In that case the locale is left as it is.
        if (mTargetLocale != null)
        {
            LOGGER.debug("Changing locale to " + mTargetLocale.toString());
            I18N.setLocale(mTargetLocale);
        }
    }

    // Getters / Setters
    boolean isSettingsSaved()
    {
        return mIsSettingsSaved;
    }

    LoginCredentials getLoginCredentials()
    {
        return mLoginCredentials;
    }

    void setLoginCredentials(LoginCredentials loginCredentials)
    {
        mLoginCredentials = loginCredentials;

        // Set rest of settings now that model has been created
        setUiEventHandlers();
        populateSettings();

        // Configure binding once to manage visibility for vpn file name and locator button
        vpnPathTextfield.managedProperty().bind(vpnPathTextfield.visibleProperty());
        vpnPathLabel.managedProperty().bind(vpnPathTextfield.visibleProperty());
        findVpnPathButton.managedProperty().bind(vpnPathTextfield.visibleProperty());

        // If configuration file does not enable "vpnPathOverride" then make the related nodes "invisible"
        if (mLoginCredentials != null && mLoginCredentials.getVpnPathOverride())
        {
            vpnPathTextfield.promptTextProperty().bind(I18N.createStringBinding("label_vpn_default"));
            vpnPathLabel.textProperty().bind(I18N.createStringBinding("label_vpn_path_override"));
            findVpnPathButton.textProperty().bind(I18N.createStringBinding("button_locate"));
        }
        else
        {
            // Without vpnPathOverride, all three path controls are hidden. Their managed bindings
            // then collapse them.
            vpnPathTextfield.setVisible(false);
            vpnPathLabel.setVisible(false);
            findVpnPathButton.setVisible(false);
        }
    }
}
