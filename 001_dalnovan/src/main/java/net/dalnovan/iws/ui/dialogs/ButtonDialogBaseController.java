/*
 * Wires the buttons of the FXML layout that ButtonDialogBase loads, and lets that dialog add
 * content, button text and which buttons appear. Each press goes to one ButtonDialogListener, or
 * is only logged as a warning while none is set; ButtonDialogBase sets the listener right after
 * loading, then applies its settings.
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
    private ButtonDialogListener mButtonDialogListener;
    @FXML private Button buttonDialogCancel, buttonDialogOk;
    @FXML private Button buttonDialogHelp, buttonDialogNeutral;
    @FXML private HBox buttonDialogHbox;
    @FXML private VBox buttonDialogAnchor;

    /**
     * Runs once after FXML injects the buttons, before any listener can be set, so each handler
     * checks the listener field at press time.
     */
    @FXML
    private void initialize() {
        // Setup our cancel and ok buttons.
        this.buttonDialogCancel.setOnAction((event) -> {
            if (this.mButtonDialogListener != null) {
                this.mButtonDialogListener.onCancelPressed();
            } else {
                LOGGER.warn("Cancel pressed - ButtonDialog missing listener.");
            }
        });

        this.buttonDialogOk.setOnAction((event) -> {
            if (this.mButtonDialogListener != null) {
                this.mButtonDialogListener.onOkPressed();
            } else {
                LOGGER.warn("OK pressed - ButtonDialog missing listener");
            }
        });
        
        this.buttonDialogNeutral.setOnAction((event) -> {
        	if (this.mButtonDialogListener != null){
        		this.mButtonDialogListener.onNeutralPressed();
        	} else {
        		LOGGER.warn("Neutral pressed - ButtonDialog missing listener");
        	}
        });

        // The help label follows this I18N key; a bound text property can no longer be set
        // directly.
        this.buttonDialogHelp.textProperty().bind(I18N.createStringBinding("button_help_label"));
        this.buttonDialogHelp.setOnAction((event) -> {
            if (this.mButtonDialogListener != null) {
                this.mButtonDialogListener.onHelpPressed();
            } else {
                LOGGER.warn("Help pressed - ButtonDialog missing listener.");
            }
        });
    }
    
    /**
     * Vgrow ALWAYS lets the content take spare vertical space; each call appends another child.
     */
    void setContent(Node node) {
            VBox.setVgrow(node, Priority.ALWAYS);
            this.buttonDialogAnchor.getChildren().add(node);	
    }

    void setButtonDialogListener(ButtonDialogListener listener) {
        this.mButtonDialogListener = listener;
    }

    /**
     * A null binding leaves the layout's own text in place.
     */
    void setOkText(StringBinding value) {
        if (value != null) {
            this.buttonDialogOk.textProperty().bind(value);
        }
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

    /**
     * Disabled and invisible but still managed, so a hidden help button keeps its space in the
     * row.
     */
    void setHelpButtonEnable(boolean enabled) {
        buttonDialogHelp.setDisable(!enabled);
        buttonDialogHelp.setVisible(enabled);
    }
    
    /**
     * Unlike help, the neutral button is also unmanaged, so when off it takes no room; its height
     * follows the OK button's.
     */
    void setNeutralEnabled(boolean neutral) {
    		this.buttonDialogNeutral.setVisible(neutral);
    		this.buttonDialogNeutral.setManaged(neutral);
    		this.buttonDialogNeutral.prefHeightProperty().bind(this.buttonDialogOk.heightProperty());    		
    }

    /**
     * Enabled buttons are added only if absent, since adding a node already in the list makes
     * JavaFX throw; a re-added button goes to the end of the row.
     */
    private void addRemoveButton(Button button, boolean enabled) {
        if (enabled) {
            if (!this.buttonDialogHbox.getChildren().contains(button)) {
                this.buttonDialogHbox.getChildren().add(button);
            }
        } else {
            this.buttonDialogHbox.getChildren().remove(button);
        }
    }
}
