/*
 * Controller for the button dialog layout. It places a content node in the vertical area and
 * forwards each button press to one ButtonDialogListener. It also shows, hides or relabels the OK,
 * Cancel, Help and Neutral buttons as ButtonDialogBase instructs, and appends any extra buttons to
 * the button row.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import net.dalnovan.iws.application.I18N;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ButtonDialogBaseController {
    private Logger LOGGER = LogManager.getLogger(ButtonDialogBaseController.class);

    /**
     * Set by ButtonDialogBase; while it is null, presses only log a warning.
     */
    private ButtonDialogListener mButtonDialogListener;

    @FXML
    private Button buttonDialogCancel;

    @FXML
    private Button buttonDialogOk;

    @FXML
    private Button buttonDialogHelp;

    @FXML
    private Button buttonDialogNeutral;

    @FXML
    private HBox buttonDialogHbox;

    @FXML
    private VBox buttonDialogAnchor;

    /**
     * Invoked by FXMLLoader after the annotated fields are injected, so the buttons are available
     * here.
     */
    @FXML
    private void initialize() {
        buttonDialogCancel.setOnAction(action -> {
            if (mButtonDialogListener != null) {
                mButtonDialogListener.onCancelPressed();
            } else {
                LOGGER.warn("Cancel pressed - ButtonDialog missing listener.");
            }
        });
        buttonDialogOk.setOnAction(action -> {
            if (mButtonDialogListener != null) {
                mButtonDialogListener.onOkPressed();
            } else{
                LOGGER.warn("OK pressed - ButtonDialog missing listener");
            }
        });
        buttonDialogNeutral.setOnAction(action -> {
            if (mButtonDialogListener != null) {
                mButtonDialogListener.onNeutralPressed();
            } else{
                LOGGER.warn("Neutral pressed - ButtonDialog missing listener");
            }
        });
        // The Help label always follows the locale binding; the other labels change only through
        // the setters below.
        buttonDialogHelp.textProperty().bind(I18N.createStringBinding("button_help_label"));
        buttonDialogHelp.setOnAction(action -> {
            if (mButtonDialogListener != null) {
                mButtonDialogListener.onHelpPressed();
            } else{
                LOGGER.warn("Help pressed - ButtonDialog missing listener.");
            }
        });
    }

    void setContent(Node node) {
        // Lets the content take spare vertical space in the VBox.
        VBox.setVgrow(node, Priority.ALWAYS);
        this.buttonDialogAnchor.getChildren().add(node);
    }

    void setButtonDialogListener(ButtonDialogListener listener) {
        mButtonDialogListener = listener;
    }

    void setOkText(StringBinding value) {
        // A null binding leaves the label from the layout unchanged.
        if (value != null) {
            this.buttonDialogOk.textProperty().bind(value);
        }
    }
    void addButton(Button button){
        buttonDialogHbox.getChildren().add(button);
    }

    void setCancelText(StringBinding value) {
        if (value != null) {
            this.buttonDialogCancel.textProperty().bind(value);
        }
    }

    void setNeutralText(StringBinding value) {
        if (value != null) {
            this.buttonDialogNeutral.textProperty().bind(value);
        }
    }

    void setOkButtonEnable(boolean enabled) {
        addRemoveButton(buttonDialogOk, enabled);
    }

    void setCancelButtonEnable(boolean enabled) {
        addRemoveButton(buttonDialogCancel, enabled);
    }

    void setHelpButtonEnable(boolean enabled) {
        // Help stays in the row and keeps its space when hidden; only its visibility and disabled
        // state change.
        this.buttonDialogHelp.setDisable(!enabled);
        this.buttonDialogHelp.setVisible(enabled);
    }

    void setNeutralEnabled(boolean neutral) {
        this.buttonDialogNeutral.setVisible(neutral);
        // When unmanaged, a hidden Neutral button takes no space in the row.
        this.buttonDialogNeutral.setManaged(neutral);
        // Keeps Neutral the same height as OK.
        this.buttonDialogNeutral.prefHeightProperty().bind(buttonDialogOk.heightProperty());
    }

    private void addRemoveButton(Button button, boolean enabled) {
        if (enabled) {
            // The contains check avoids adding the same node twice, which JavaFX rejects;
            // disabling removes the button from the row entirely.
            if (!buttonDialogHbox.getChildren().contains(button))
                buttonDialogHbox.getChildren().add(button);
        } else {
            buttonDialogHbox.getChildren().remove(button);
        }
    }
}
