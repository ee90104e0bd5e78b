/*
 * Lets the user choose the update channel: release, beta or alpha. initialize binds localized
 * captions, then setupRadioGroup groups the three buttons and preselects the channel the runtime
 * reports, which also decides which controls are enabled. On the release channel, beta stays
 * disabled until the user types the passcode and presses Enter or the unlock button. The owning
 * dialog reads the final choice through getUpdateChannel.
 */
package net.dalnovan.iws.ui.dialogs.update;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.backend.update.UpdateChannel;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateChannelSelectionController {

    /**
     * Compared exactly, including case, with the text typed into unlockTextField.
     */
    private static final String PASSCODE = "<BETA_PASSCODE>";

    private Logger LOGGER = LogManager.getLogger(UpdateChannelSelectionController.class);

    // fxml
    @FXML private Label updateSelectionLabel;
    @FXML private RadioButton releaseRadioButton;
    @FXML private RadioButton betaRadioButton;
    @FXML private RadioButton alphaRadioButton;
    @FXML private Label unlockBetaLabel;
    @FXML private PasswordField unlockTextField;
    @FXML private Button unlockButton;

    /**
     * Called from fxml loader
     */
    @FXML
    private void initialize() {
        updateSelectionLabel.textProperty().bind(I18N.createStringBinding("label_update_channel_description"));
        releaseRadioButton.textProperty().bind(I18N.createStringBinding("label_release_channel"));
        betaRadioButton.textProperty().bind(I18N.createStringBinding("label_beta_channel"));
        alphaRadioButton.textProperty().bind(I18N.createStringBinding("label_alpha_channel"));
        unlockBetaLabel.textProperty().bind(I18N.createStringBinding("label_update_beta_unlock_desc"));
        unlockButton.textProperty().bind(I18N.createStringBinding("button_unlock"));

        setupRadioGroup();

        // Enter in the field and the unlock button run the same check, so both paths clear the
        // field afterwards.
        unlockTextField.setOnKeyPressed(event -> {
            if (event.getCode().equals(KeyCode.ENTER)) {
                LOGGER.debug("Enter key pressed on unlock beta text field");
                checkBetaUnlock();
            }
        });
        unlockButton.setOnAction(action -> {
            LOGGER.debug("unlock beta button pressed");
            checkBetaUnlock();
        });
    }

    private void checkBetaUnlock(){
        String passcode = unlockTextField.getText();
        // StringUtils.equals tolerates null on either side, so an unset field text simply fails
        // the comparison instead of throwing.
        if (StringUtils.equals(passcode, PASSCODE)) {
            LOGGER.debug("unlock beta success!");
            // This only enables the beta option and does not select it, so the user still has to
            // pick beta before confirming.
            betaRadioButton.setDisable(false);
        }
        // clear the text field
        unlockTextField.setText("");
    }

    private void setupRadioGroup() {
        // Putting all three buttons in one group makes the options mutually exclusive.
        ToggleGroup toggleGroup = new ToggleGroup();
        releaseRadioButton.setToggleGroup(toggleGroup);
        betaRadioButton.setToggleGroup(toggleGroup);
        alphaRadioButton.setToggleGroup(toggleGroup);
        alphaRadioButton.setVisible(false); // only shown when already on the alpha channel
        RuntimeManager runtimeManager = ApplicationContext.get(RuntimeManager.class);
        UpdateChannel updateChannel = runtimeManager.getUpdateChannel();
        switch (updateChannel) {
            case ALPHA:
                alphaRadioButton.setVisible(true);
                alphaRadioButton.setSelected(true);
                // On the alpha or beta channel the unlock controls are disabled, and beta stays
                // enabled so it can still be chosen.
                disableUnlockFields(true);
                break;
            case BETA:
                betaRadioButton.setSelected(true);
                disableUnlockFields(true);
                break;
            case RELEASE:
            // Any channel not listed above is handled like release: beta is disabled until
            // unlocked, and the unlock controls stay active.
            default:
                releaseRadioButton.setSelected(true);
                betaRadioButton.setDisable(true);
                break;
        }
    }

    private void disableUnlockFields(boolean disable) {
        unlockTextField.setDisable(disable);
        unlockButton.setDisable(disable);
        unlockBetaLabel.setDisable(disable);
    }

    public UpdateChannel getUpdateChannel() {
        // Release is the result whenever neither alpha nor beta is selected, including when
        // nothing is selected. Alpha is checked before beta.
        UpdateChannel channel = UpdateChannel.RELEASE;
        if (alphaRadioButton.isSelected()) {
            channel = UpdateChannel.ALPHA;
        } else if (betaRadioButton.isSelected()) {
            channel = UpdateChannel.BETA;
        }
        return channel;
    }
}
