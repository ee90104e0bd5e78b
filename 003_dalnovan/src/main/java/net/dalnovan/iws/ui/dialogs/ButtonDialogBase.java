/*
 * Subclasses choose button visibility, texts and extra buttons, usually in dialogSetup. getScene
 * then loads the FXML layout, pushes those choices into its controller and registers this dialog
 * as the controller's listener. Button presses come back through the ButtonDialogListener methods
 * and are passed on to each listener added with addButtonListener. OK and Cancel then close the
 * dialog; Help and Neutral leave it open. Releasing the Enter key anywhere on the stage counts as
 * OK.
 */
package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility dialog used to house a single node as dialog content and add a row of buttons beneath.
 * This adds an OK and Cancel button by default. Also supported is adding a Help and/or Neutral button.
 */
public abstract class ButtonDialogBase extends BaseDialog implements ButtonDialogListener {
    private Logger LOGGER = LogManager.getLogger(ButtonDialogBase.class);
    /**
     * Set by getScene; null until the scene has been built.
     */
    private ButtonDialogBaseController mController;
    private boolean mShowOkButton = true;
    private boolean mShowCancelButton = true;
    private boolean mShowHelpButton = false;
    private boolean mShowNeutralButton = false;
    private StringBinding mOkText;
    private StringBinding mCancelText;
    private StringBinding mNeutralText;
    private List<ButtonDialogListener> mButtonListeners;
    /**
     * Buttons added before the controller exists; getScene attaches them and then clears the list.
     */
    private List<Button> extras;

    public ButtonDialogBase(Stage parent) {
        super(parent);
        mButtonListeners = new ArrayList<>();
    }

    /**
     * @return The node to be added as content on the dialog
     */
    public abstract Node getContent();

    @Override
    protected Parent getScene() {
        // On an FXML load failure the error is logged and null is returned.
        Parent node = null;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/button_dialog_base.fxml"));
            node = loader.load();
            this.mController = (ButtonDialogBaseController) loader.getController();
            mController.setButtonDialogListener(this);
            mController.setContent(getContent());
            // The flags and texts are read only here, so setters called after the scene is built
            // do not change the buttons shown.
            mController.setOkButtonEnable(mShowOkButton);
            mController.setCancelButtonEnable(mShowCancelButton);
            mController.setOkText(mOkText);
            mController.setCancelText(mCancelText);
            mController.setHelpButtonEnable(mShowHelpButton);
            mController.setNeutralEnabled(mShowNeutralButton);
            mController.setNeutralText(mNeutralText);
            // getStage already returns the stage BaseDialog created for this show, because
            // getScene runs after that stage is made. The handler fires even when the OK button is
            // hidden.
            getStage().addEventHandler(KeyEvent.KEY_RELEASED, event -> {
                if (event.getCode() == KeyCode.ENTER) {
                    onOkPressed();
                }
            });
            if(extras != null){
                for(Button extra : extras){
                    mController.addButton(extra);
                }
                // Cleared after attaching; once the controller exists, addButton goes straight to
                // it.
                extras.clear();
            }
        } catch (IOException e) {
            LOGGER.error("Unable to load ButtonDialogBase content", e);
        }

        return node;
    }

    public void addButtonListener(ButtonDialogListener buttonDialogListener) {
        mButtonListeners.add(buttonDialogListener);
    }

    protected void setOkVisible(boolean visible) {
        mShowOkButton = visible;
    }

    protected void setCancelVisible(boolean visible) {
        mShowCancelButton = visible;
    }
    protected void addButton(Button button){
        // Queues the button when the scene is not built yet; otherwise it is added to the row at
        // once.
        if(mController == null){
            if(extras == null) extras = new ArrayList<>();
            extras.add(button);
        }else {
            mController.addButton(button);
        }
    }

    protected void setHelpVisible(boolean visible) {
        mShowHelpButton = visible;
    }

    protected void textPropertyOkButton(StringBinding value) {
        mOkText = value;
    }

    protected void textPropertyCancelButton(StringBinding value) {
        mCancelText = value;
    }

    protected void textPropertyNeutralButton(StringBinding value) {
        mNeutralText = value;
    }

    protected void setNeutralVisible(boolean showNeutral) {
        this.mShowNeutralButton = showNeutral;
    }

    @Override
    public void onOkPressed() {
        // Null listeners are skipped and each listener's exception is logged, so every listener
        // runs before the dialog closes.
        for (ButtonDialogListener listener : mButtonListeners) {
            if(listener != null) {
                try {
                    listener.onOkPressed();
                } catch (Exception e) {
                    LOGGER.error("Major error on ok press", e);
                }
            }
        }
        close();
    }

    @Override
    public void onCancelPressed() {
        for (ButtonDialogListener listener : mButtonListeners) {
            if(listener != null) {
                try {
                    listener.onCancelPressed();
                } catch (Exception e) {
                    LOGGER.error("Major error on cancel press", e);
                }
            }
        }
        close();
    }

    @Override
    public void onHelpPressed() {
        // Unlike OK and Cancel, Help leaves the dialog open.
        for (ButtonDialogListener listener : mButtonListeners) {
            if(listener != null) {
                try {
                    listener.onHelpPressed();
                } catch (Exception e) {
                    LOGGER.error("Major error on help press", e);
                }
            }
        }
    }

    @Override
    public void onNeutralPressed() {
        // Neutral likewise leaves the dialog open.
        for (ButtonDialogListener listener : mButtonListeners) {
            if(listener != null) {
                try {
                    listener.onNeutralPressed();
                } catch (Exception e) {
                    LOGGER.error("Major error on neutral press", e);
                }
            }
        }
    }
}
