/*
 * Dialog with a standard button bar. createContent loads a shared FXML layout, gives its
 * controller this object as the ButtonDialogListener, places the subclass's tryOpen node in it,
 * and applies the button settings stored earlier. The setters only store fields, so they take
 * effect only if called before createContent, for example in configure. addButton queues buttons
 * until the controller exists. onOk and onCancel close the dialog after notifying listeners, while
 * onHelp and onNeutral leave it open.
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

public abstract class ButtonDialog extends AbstractDialog implements ButtonDialogListener {

    private final static Logger logger = LogManager.getLogger(ButtonDialog.class);
    private final List<ButtonDialogListener> listeners2 = new ArrayList<>();
    /**
     * Controller of the loaded layout; it is null until createContent runs, and addButton uses
     * that to decide whether to queue.
     */
    private ButtonDialogBaseController controller;
    private boolean okEnabled = true, cancelEnabled = true, helpEnabled = false, neutralEnabled = false;
    private StringBinding okText, cancelText, neutralText;
    private List<Button> extraButtons;

    public ButtonDialog(final Stage stage) {
        super(stage);
    }

    /**
     * Supplies the node placed in the layout's content area; it is called once per createContent.
     */
    public abstract Node tryOpen();

    @Override
    protected final Parent createContent() {
        Parent root = null;
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/button_dialog_base.fxml"));
            root = loader.load();
            controller = loader.getController();
            controller.setButtonDialogListener(this);
            controller.setContent(tryOpen());
            controller.setOkButtonEnable(okEnabled);
            controller.setCancelButtonEnable(cancelEnabled);
            controller.setOkText(okText);
            controller.setCancelText(cancelText);
            controller.setHelpButtonEnable(helpEnabled);
            controller.setNeutralEnabled(neutralEnabled);
            controller.setNeutralText(neutralText);
            // Releasing Enter anywhere in the stage runs onOk, whether or not the OK button is
            // enabled. getStage is non-null here because buildStage creates the stage before it
            // calls createContent.
            this.getStage().addEventHandler(KeyEvent.KEY_RELEASED, event -> {
                if (event.getCode() == KeyCode.ENTER)
                    onOk();
            });
            if (extraButtons != null) {
                for (Button button : extraButtons) {
                    controller.addButton(button);
                }
                // Clearing the queue means buttons added before the first opening go only to that
                // opening's controller; a later reopening builds a new controller without them.
                extraButtons.clear();
            }
        } catch (IOException e1) {
            logger.error("Unable to load ButtonDialogBase content", e1);
        }
        return root;
    }

    protected final void setOkEnabled(boolean okEnabled) {
        this.okEnabled = okEnabled;
    }

    protected final void setCancelEnabled(boolean cancelEnabled) {
        this.cancelEnabled = cancelEnabled;
    }

    /**
     * Before the content exists, the button is queued; afterwards it goes straight to the current
     * controller.
     */
    protected final void addButton(Button button) {
        if (controller == null) {
            if (extraButtons == null) {
                extraButtons = new ArrayList<>();
            }
            extraButtons.add(button);
        } else
            controller.addButton(button);
    }

    protected final void setHelpEnabled(boolean enabled) {
        this.helpEnabled = true;
    }

    protected final void setOkText(StringBinding text) {
        this.okText = text;
    }

    protected final void setCancelText(StringBinding text) {
        this.cancelText = text;
    }

    protected final void setNeutralText(StringBinding text) {
        this.neutralText = text;
    }

    protected final void setNeutralEnabled(boolean enabled) {
        this.neutralEnabled = enabled;
    }

    /**
     * Each listener's exception is logged, so the dialog still closes. A subclass that overrides
     * this decides by where it calls super.onOk whether its own action runs before or after the
     * close.
     */
    public void onOk() {
        for (ButtonDialogListener listener : listeners2) {
            ButtonDialogListener nonNull;
            if ((nonNull = listener) == null)
                continue;
            try {
                nonNull.onOk();
            } catch (Exception e) {
                logger.error("Major error on ok press", e);
            }
        }
        this.close();
    }

    public void onCancel() {
        for (ButtonDialogListener listener : listeners2) {
            ButtonDialogListener nonNull;
            if ((nonNull = listener) == null)
                continue;
            try {
                nonNull.onCancel();
            } catch (Exception e) {
                logger.error("Major error on cancel press", e);
            }
        }
        this.close();
    }

    /**
     * Unlike onOk and onCancel, a help press does not close the dialog.
     */
    public void onHelp() {
        for (ButtonDialogListener listener : listeners2) {
            ButtonDialogListener nonNull;
            if ((nonNull = listener) == null)
                continue;
            try {
                nonNull.onHelp();
            } catch (Exception e) {
                logger.error("Major error on help press", e);
            }
        }
    }

    public void onNeutral() {
        for (ButtonDialogListener listener : listeners2) {
            ButtonDialogListener nonNull;
            if ((nonNull = listener) == null)
                continue;
            try {
                nonNull.onNeutral();
            } catch (Exception e) {
                logger.error("Major error on neutral press", e);
            }
        }
    }
}
