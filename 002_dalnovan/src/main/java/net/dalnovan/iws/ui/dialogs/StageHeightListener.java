package net.dalnovan.iws.ui.dialogs;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.stage.Stage;

/**
 * Keeps an owned dialog centred on its owner along Y when the dialog's height changes. The
 * dialog is only moved where one screen holds all of it.
 */
final class StageHeightListener implements ChangeListener<Number> {

    private final AbstractDialog dialog;

    StageHeightListener(AbstractDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
        final Stage owner = dialog.owner;
        final Stage stage = dialog.stage;
        if (owner == null || stage == null || !owner.isShowing()) {
            return;
        }
        final double size = newValue.doubleValue();
        final double pos = owner.getY() + (owner.getHeight() - size) / 2;
        if (AbstractDialog.isWithinScreenY(pos, pos + size)) {
            stage.setY(pos);
        }
    }
}
