/*
 * Controls the channel selection layout: release, beta and alpha radio buttons in one group, plus
 * a passcode field and button that enable the beta choice. setupRadioGroup preselects the stored
 * channel and decides which buttons are usable. getUpdateChannel maps the selection back to an
 * UpdateChannel for UpdateChannelDialog.
 */
package net.dalnovan.iws.ui.dialogs.update;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;

import net.dalnovan.client.update.UpdateChannel;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.LocaleManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateChannelSelectionController {
    /**
     * Compared exactly, including case, with the text typed in the unlock field.
     */
    private static final String PASSCODE = "BETA_PASSCODE_PLACEHOLDER";
    private static final Logger LOGGER = LogManager.getLogger(UpdateChannelSelectionController.class);
    @FXML
    private Label updateSelectionLabel;
    @FXML
    private RadioButton releaseRadioButton;
    @FXML
    private RadioButton betaRadioButton;
    @FXML
    private RadioButton alphaRadioButton;
    @FXML
    private Label unlockBetaLabel;
    @FXML
    private PasswordField unlockTextField;
    @FXML
    private Button unlockButton;

    @FXML
    private void initialize() {
        updateSelectionLabel.textProperty().bind(LocaleManager.bindMessage("label_update_channel_description"));
        releaseRadioButton.textProperty().bind(LocaleManager.bindMessage("label_release_channel"));
        betaRadioButton.textProperty().bind(LocaleManager.bindMessage("label_beta_channel"));
        alphaRadioButton.textProperty().bind(LocaleManager.bindMessage("label_alpha_channel"));
        unlockBetaLabel.textProperty().bind(LocaleManager.bindMessage("label_update_beta_unlock_desc"));
        unlockButton.textProperty().bind(LocaleManager.bindMessage("button_unlock"));

        setupRadioGroup();

        // Pressing Enter in the field and pressing the unlock button run the same check.
        unlockTextField.setOnKeyPressed(event -> {
            if (event.getCode().equals(KeyCode.ENTER)) {
                LOGGER.debug("Enter key pressed on unlock beta text field");
                checkBetaUnlock();
            }
        });
        unlockButton.setOnAction(event -> {
            LOGGER.debug("unlock beta button pressed");
            checkBetaUnlock();
        });
    }

    private void checkBetaUnlock() {
        String passCode = unlockTextField.getText();
        // StringUtils.equals accepts null without throwing. A match enables the beta button but
        // does not select it.
        boolean isMatch = StringUtils.equals(passCode, PASSCODE);
        if (isMatch) {
            LOGGER.debug("unlock beta success!");
            betaRadioButton.setDisable(false);
        }
        // The field is cleared whether or not the text matched, so a failed attempt must be typed
        // again in full.
        unlockTextField.setText("");
    }

    private void setupRadioGroup() {
        ToggleGroup group = new ToggleGroup();
        releaseRadioButton.setToggleGroup(group);
        betaRadioButton.setToggleGroup(group);
        alphaRadioButton.setToggleGroup(group);
        // Alpha stays hidden unless the stored channel is already ALPHA, so it cannot be newly
        // chosen here.
        alphaRadioButton.setVisible(false);
        UpdateChannel channel = ApplicationContext.getInstance().getSettings().getUpdateChannel();
        switch (channel) {
            case RELEASE:
            // Default shares the RELEASE branch, so any other channel value shows as release with
            // beta locked.
            default:
                releaseRadioButton.setSelected(true);
                betaRadioButton.setDisable(true);
                break;
            case BETA:
                betaRadioButton.setSelected(true);
                // Beta and alpha users already have beta available, so the unlock controls are
                // disabled.
                disableUnlockFields(true);
                break;
            case ALPHA:
                alphaRadioButton.setVisible(true);
                alphaRadioButton.setSelected(true);
                disableUnlockFields(true);
                break;
        }
    }

    private void disableUnlockFields(boolean shouldDisable) {
        unlockTextField.setDisable(shouldDisable);
        unlockButton.setDisable(shouldDisable);
        unlockBetaLabel.setDisable(shouldDisable);
    }

    /**
     * Alpha is checked before beta; with neither selected, for example when release is chosen,
     * RELEASE is returned.
     */
    public UpdateChannel getUpdateChannel() {
        UpdateChannel channel = UpdateChannel.RELEASE;
        if (alphaRadioButton.isSelected()) {
            channel = UpdateChannel.ALPHA;
        } else if (betaRadioButton.isSelected()) {
            channel = UpdateChannel.BETA;
        }
        return channel;
    }
}
