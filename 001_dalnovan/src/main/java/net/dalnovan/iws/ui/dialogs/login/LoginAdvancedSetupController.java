/*
 * Controls the advanced setup overlay on the login screen, where the user edits VPN credentials,
 * an optional VPN path and the UI language. initialize binds only localized texts;
 * setLoginCredentials must be called next, because it attaches the event handlers, fills the
 * fields from the LoginCredentials and shows or hides the path row. Save validates the form,
 * writes the VPN fields back into that same LoginCredentials object, applies a chosen locale and
 * asks the OverlayListener to remove the overlay. Cancel only removes the overlay. The caller then
 * reads isSettingsSaved and getLoginCredentials.
 */
package net.dalnovan.iws.ui.dialogs.login;

import java.io.File;
import java.util.Locale;

import javafx.beans.binding.StringBinding;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.dialogs.HelpDialog;
import net.dalnovan.iws.ui.dialogs.HelpDialogSelector;
import net.dalnovan.iws.ui.dialogs.LicenseInfoDialog;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws_desktop_context.context.LoginCredentials;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Controller class for the Advanced Setup overlay panel.
 */
public class LoginAdvancedSetupController {

    /**
     * Red background put on a credential field that fails validation; a valid field gets its style
     * reset to an empty style.
     */
    private static final String TEXT_FIELD_ERROR_STYLE = "-fx-background-color: #ff8080;";
    /**
     * Placed between the version label and the runtime version in the version button text.
     */
    private static final String VERSION_PREFIX_TEXT = ": ";
    /**
     * Set only by a successful save and never reset in this class, so a later failed save does not
     * clear it.
     */
    private boolean mIsSettingsSaved;
    private Logger LOGGER = LogManager.getLogger(LoginAdvancedSetupController.class);
    @SuppressWarnings("FieldCanBeLocal")
    private OverlayListener mOverlayListener;
    /**
     * Edited in place on save, so getLoginCredentials returns the same instance the caller passed
     * in.
     */
    private LoginCredentials mLoginCredentials;
    /**
     * Locale picked in the language box; applied only when Save succeeds, and no change is made
     * while it is null.
     */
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
    private void initialize() {
        // Handlers and field values are left to setLoginCredentials, because both need the
        // credentials object.
        setUiStrings();
    }

    private void setUiStrings() {
        advancedSetupLabel.textProperty().bind(I18N.createStringBinding("dialog_login_lbl_advanced_setup"));

        // Version button
        RuntimeManager runtimeManager = ApplicationContext.get(RuntimeManager.class);

        StringBinding currentVersionText = I18N.createStringBinding("label_software_version", VERSION_PREFIX_TEXT + runtimeManager.getVersion());
        versionButton.textProperty().bind(currentVersionText);

        vpnWithCredentialsCheckBox.textProperty()
                .bind(I18N.createStringBinding("edge_dialogs_login_btn_withcredentials"));

        vpnUsernameLabel.textProperty()
                .bind(I18N.createStringBinding("edge_dialogs_login_lbl_vpnusername"));

        vpnPasswordLabel.textProperty()
                .bind(I18N.createStringBinding("edge_dialogs_login_lbl_vpn_password"));

        StringBinding languageLabelText = I18N.createStringBinding("title_locale_request", ":");
        languageChoiceLabel.textProperty().bind(languageLabelText);

        helpButton.textProperty().bind(I18N.createStringBinding("button_help_label"));
        cancelButton.textProperty().bind(I18N.createStringBinding("button_cancel_label"));
        saveButton.textProperty().bind(I18N.createStringBinding("button_save_label"));
    }

    /**
     * Sets the event handlers for the UI nodes.
     */
    private void setUiEventHandlers() {

        versionButton.setOnAction(action -> {
            LOGGER.debug("Showing license info dialog...");
            PrimaryStageService primaryStageService = ApplicationContext.get(PrimaryStageService.class);
            Stage primaryStage = primaryStageService.getPrimaryStage();
            new LicenseInfoDialog(primaryStage).show();
        });

        // Toggles only the username and password fields; the VPN path row is unaffected.
        vpnWithCredentialsCheckBox.setOnAction(action -> {
            if (vpnWithCredentialsCheckBox.isSelected()) {
                disableVpnSettingsUiElements(false);
            } else {
                disableVpnSettingsUiElements(true);
            }
        });

        // Selecting only records the locale; I18N.setLocale waits until Save, so Cancel leaves the
        // language unchanged.
        languageChoiceBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            mTargetLocale = I18N.getLocale(newValue);
        });

        saveButton.setOnAction(action -> {
            LOGGER.debug("User clicked save button...");
            handleSaveButtonClicked();
        });

        cancelButton.setOnAction(action -> {
            LOGGER.debug("Canceling out of advanced setup...");
            if (mOverlayListener != null) {
                mOverlayListener.onRemoveOverlay();
            }
        });

        findVpnPathButton.setOnAction(action -> {
            LOGGER.debug("Find VPN path button pressed");
            FileChooser fileChooser = new FileChooser();
            // A cancelled chooser returns null, which leaves the path field as it was.
            File vpnFile = fileChooser.showOpenDialog(null);
            if (vpnFile != null) {
                String path = vpnFile.getAbsolutePath();
                vpnPathTextfield.setText(path);
            }
        });

        helpButton.setOnAction(action -> {
            LOGGER.debug("Showing login advanced setup help dialog");
            new HelpDialog(HelpDialogSelector.LOGIN_ADVANCED_SETUP).show();
        });
    }

    /**
     * Event handler for when the Save button is clicked.
     */
    public void handleSaveButtonClicked() {
        // Validation comes before any write, so an invalid form changes neither the credentials
        // nor the locale, and the overlay stays open.
        if (isSettingsFieldsValid()) {
            mIsSettingsSaved = true;
            setAdvancedVpnSettings();
            saveLanguageSettings();
            if (mOverlayListener != null) {
                mOverlayListener.onRemoveOverlay();
            }
        } else {
            LOGGER.error("User attempted to save invalid advanced setup settings");
        }
    }

    /**
     * Populates the UI with the existing settings.
     */
    private void populateSettings() {
        languageChoiceBox.setItems(FXCollections.observableList(I18N.getSupportedLanguages()));
        // The listener is already attached at this point, so this preselection records the current
        // language's locale; saving without touching the box re-applies that locale.
        languageChoiceBox.getSelectionModel().select(I18N.getLanguage());

        // Advanced VPN settings
        vpnUsernameTextField.setText(mLoginCredentials.getVpnUser());
        vpnPasswordField.setText(mLoginCredentials.getVpnPassword());
        // A blank stored path is not copied, which leaves the field empty so its prompt text
        // shows.
        if(!StringUtils.isBlank(mLoginCredentials.getVpnPath())){
            vpnPathTextfield.setText(mLoginCredentials.getVpnPath());
        }

        // VPN credential checkbox and UI elements
        if (LoginCredentials.Vpn.AUTO_LOGIN_WITH_CREDS.equals(mLoginCredentials.getVpn())) {
            vpnWithCredentialsCheckBox.setSelected(true);
        } else {
            disableVpnSettingsUiElements(true);
        }
    }

    public void setOverlayListener(OverlayListener listener) {
        mOverlayListener = listener;
    }

    private void disableVpnSettingsUiElements(boolean isDisabled) {
        vpnUsernameTextField.setDisable(isDisabled);
        vpnPasswordField.setDisable(isDisabled);
    }

    private void setAdvancedVpnSettings() {
        // Checked gives AUTO_LOGIN_WITH_CREDS. Unchecked while the stored mode was
        // AUTO_LOGIN_WITH_CREDS downgrades it to AUTO_LOGIN_VPN. Any other stored mode is kept:
        // for example, AUTO_LOGIN_VPN with the box unchecked stays AUTO_LOGIN_VPN.
        if (vpnWithCredentialsCheckBox.isSelected()) {
            mLoginCredentials.setVpnSetup(LoginCredentials.Vpn.AUTO_LOGIN_WITH_CREDS);
        } else if (LoginCredentials.Vpn.AUTO_LOGIN_WITH_CREDS.equals(mLoginCredentials.getVpn())) {
            mLoginCredentials.setVpnSetup(LoginCredentials.Vpn.AUTO_LOGIN_VPN);
        }

        // Username, password and path are written whatever the checkbox state, and
        // remember-password is always forced on.
        mLoginCredentials.setVpnUser(vpnUsernameTextField.getText());
        mLoginCredentials.setVpnPassword(vpnPasswordField.getText());
        mLoginCredentials.setRememberVpnPassword(true);
        mLoginCredentials.setVpnPath(vpnPathTextfield.getText());
    }

    /**
     * Returns true if all the advanced UI settings are valid. Otherwise, returns false.
     */
    private boolean isSettingsFieldsValid() {
        boolean isValid = true;

        // Checked only when credentials are enabled. Empty or space-only text such as "  " fails.
        // Both fields are tested without stopping early, so both can be highlighted at once.
        if (vpnWithCredentialsCheckBox.isSelected()) {
            if (StringUtils.isWhitespace(vpnUsernameTextField.getText())) {
                isValid = false;
                vpnUsernameTextField.setStyle(TEXT_FIELD_ERROR_STYLE);
                LOGGER.warn("Value of VPN username field is invalid");
            } else {
                vpnUsernameTextField.setStyle("");
            }

            if (StringUtils.isWhitespace(vpnPasswordField.getText())) {
                isValid = false;
                vpnPasswordField.setStyle(TEXT_FIELD_ERROR_STYLE);
                LOGGER.warn("Value of VPN password field is invalid");
            } else {
                vpnPasswordField.setStyle("");
            }
        }

        return isValid;
    }

    /**
     * Applies the selected language, if one was chosen.
     */
    private void saveLanguageSettings() {
        if (mTargetLocale != null) {
            LOGGER.debug("Changing locale to " + mTargetLocale.toString());
            I18N.setLocale(mTargetLocale);
        }
    }

    /**
     * Read by the caller once the overlay has been removed, to tell a save from a cancel.
     */
    boolean isSettingsSaved() {
        return mIsSettingsSaved;
    }

    LoginCredentials getLoginCredentials() {
        return mLoginCredentials;
    }

    /**
     * The order matters: credentials must be stored before populateSettings reads them, and
     * handlers are attached before it so that the preselection records mTargetLocale.
     */
    void setLoginCredentials(LoginCredentials loginCredentials) {
        mLoginCredentials = loginCredentials;
        setUiEventHandlers();
        populateSettings();
        // Tying managed to visible means the hidden path row takes no layout space.
        vpnPathTextfield.managedProperty().bind(vpnPathTextfield.visibleProperty());
        vpnPathLabel.managedProperty().bind(vpnPathTextfield.visibleProperty());
        findVpnPathButton.managedProperty().bind(vpnPathTextfield.visibleProperty());
        // The path row is shown only when a path override is allowed, with a default prompt and a
        // locate button; otherwise its field, label and button are hidden.
        if(mLoginCredentials != null && mLoginCredentials.getVpnPathOverride()){
            vpnPathTextfield.promptTextProperty().bind(I18N.createStringBinding("label_vpn_default"));
            vpnPathLabel.textProperty().bind(I18N.createStringBinding("label_vpn_path_override"));
            findVpnPathButton.textProperty().bind(I18N.createStringBinding("button_locate"));
        }else{
            vpnPathTextfield.setVisible(false);
            vpnPathLabel.setVisible(false);
            findVpnPathButton.setVisible(false);
        }
    }
}
