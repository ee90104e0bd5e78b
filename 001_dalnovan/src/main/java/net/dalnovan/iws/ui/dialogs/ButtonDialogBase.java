package net.dalnovan.iws.ui.dialogs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.StringBinding;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A dialog with a content area and Ok, Cancel, Help and Neutral buttons. Button visibility and
 * texts are read once, while the scene is built. The setters therefore only take effect when
 * called from the constructor or dialogSetup(); calling them after show() changes nothing on
 * screen.
 */
public abstract class ButtonDialogBase extends BaseDialog implements ButtonDialogListener {

    private Logger LOGGER = LogManager.getLogger(ButtonDialogBase.class);
    private ButtonDialogBaseController mController;
    /**
     * Ok and Cancel start visible, and Help and Neutral start hidden.
     */
    private boolean mShowOkButton = true;
    private boolean mShowCancelButton = true;
    private boolean mShowHelpButton = false;
    private boolean mShowNeutralButton = false;
    private StringBinding mOkText;
    private StringBinding mCancelText;
    private StringBinding mNeutralText;
    /**
     * External listeners. On Ok or Cancel they are notified before this dialog closes.
     */
    private List<ButtonDialogListener> mButtonListeners = new ArrayList<>();

    /**
     * ButtonDialogBase for creating a Dialog with Ok and Cancel buttons, as well as a custom
     * content area.
     *
     * Default behavior:
     *  - Ok button enabled
     *  - Cancel button enabled
     *  - Help button disabled with label coming from the resource bundle
     *
     * Derived classes set the following behaviors:
     *  - if Ok button is visible (setOkVisible)
     *  - if Cancel button is visible (setCancelVisible)
     *  - if Help button is visible (setHelpVisible)
     *  - ok button text binding (textPropertyOkButton)
     *  - cancel button text binding (textPropertyCancelButton)
     *  - custom content body (getContent)
     *  - event callbacks (onOkPressed, onCancelPressed, onHelpPressed)
     *  - Custom content (getContent)
     *
     *
     * @param parent Parent Stage to operate within.
     */
    public ButtonDialogBase(Stage parent) {
        super(parent);
    }

    /**
     * The derived class provides a custom content object and we put it inside of a pretty
     * frame and on our Dialog.
     *
     * @return Content node to be used as our custom view in the Dialog.
     */
    public abstract Node getContent();

    @Override
    protected Parent getScene() {
        Parent node = null;
        try {
            // Get the container, view, and controller.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/view/button_dialog_base.fxml"));
            // Each show loads the FXML again, so mController belongs to the stage currently being
            // built.
            node = loader.load();
            mController = loader.getController();

            // Hook up events.
            mController.setButtonDialogListener(this);

            // Setup the content
            mController.setContent(getContent());

            // Apply button visibility and text settings
            mController.setOkButtonEnable(mShowOkButton);
            mController.setCancelButtonEnable(mShowCancelButton);
            // A null text binding leaves the button's FXML text in place.
            mController.setOkText(mOkText);
            mController.setCancelText(mCancelText);
            mController.setHelpButtonEnable(mShowHelpButton);
            mController.setNeutralEnabled(mShowNeutralButton);
            mController.setNeutralText(mNeutralText);

            // Setup our event handler to allow the return to hit onOkPressed()
            getStage().addEventHandler(KeyEvent.KEY_RELEASED, (KeyEvent event) -> {
                // The handler is on the whole stage, so releasing Enter in any control counts as
                // Ok. It goes through this dialog's onOkPressed(), so overrides such as
                // ConfirmQuitDialog's run as well.
                if (event.getCode() == KeyCode.ENTER) {
                   onOkPressed();
                }
            });
        } catch (IOException e) {
            LOGGER.error("Unable to load ButtonDialogBase content", e);
        }
        return node;
    }

    /**
     * Add button listener for callbacks from this dialog.
     *
     * @param buttonDialogListener Listening entity for button callbacks (ok/cancel).
     */
    public void addButtonListener(ButtonDialogListener buttonDialogListener) {
        // Null entries are accepted here and skipped when listeners are notified. A listener added
        // twice is called twice.
        mButtonListeners.add(buttonDialogListener);
    }

    /**
     * Set ok visibility on the current dialog
     *
     * @param visible true or false for visibility
     */
    protected void setOkVisible(boolean visible) {
        mShowOkButton = visible;
    }

    /**
     * Set cancel visibility on the current dialog
     *
     * @param visible true or false for visibility
     */
    protected void setCancelVisible(boolean visible) {
        mShowCancelButton = visible;
    }

    /**
     * Set help visibility on the current dialog
     *
     * @param visible true or false for visibility
     */
    protected void setHelpVisible(boolean visible) {
        mShowHelpButton = visible;
    }

    /**
     * Property setting for the text value of the Ok button
     *
     * @param value binding property value to be used as text for ok button.
     */
    protected void textPropertyOkButton(StringBinding value) {
        mOkText = value;
    }

    /**
     * Property setting for the text value of the Cancel button
     *
     * @param value binding property value to be used as the text for cancel button.
     */
    protected void textPropertyCancelButton(StringBinding value) {
        mCancelText = value;
    }

    protected void textPropertyNeutralButton(StringBinding value) {
        mNeutralText = value;
    }

    protected void setNeutralVisible(boolean showNeutral) {
        mShowNeutralButton = showNeutral;
    }

    @Override
    public void onOkPressed() {
        // Each listener runs in its own try, so one failure neither stops the others nor prevents
        // the close.
        for (ButtonDialogListener listener : mButtonListeners) {
            if (listener != null) {
                try {
                    listener.onOkPressed();
                } catch (Exception e) {
                    LOGGER.error("Major error on ok press", e);
                }
            }
        }
        // close() runs only after every listener has been called.
        close();
    }

    @Override
    public void onCancelPressed() {
        for (ButtonDialogListener listener : mButtonListeners) {
            if (listener != null) {
                try {
                    listener.onCancelPressed();
                } catch (Exception e) {
                    LOGGER.error("Major error on cancel press", e);
                }
            }
        }
        // Cancel closes the dialog in the same way as Ok.
        close();    }

    @Override
    public void onHelpPressed() {
        // Help and Neutral notify listeners but leave the dialog open.
        for (ButtonDialogListener listener : mButtonListeners) {
            if (listener != null) {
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
        for (ButtonDialogListener listener : mButtonListeners) {
            if (listener != null) {
                try {
                    listener.onNeutralPressed();
                } catch (Exception e) {
                    LOGGER.error("Major error on neutral press", e);
                }
            }
        }
    }
}
