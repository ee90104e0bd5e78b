package net.dalnovan.iws.ui.dialogs;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.stage.Stage;

/**
 * Keeps an owned dialog centred on its owner along X when the dialog's width changes. The
 * dialog is only moved where one screen holds all of it.
 */
final class StageWidthListener implements ChangeListener<Number> {

    private final AbstractDialog dialog;

    StageWidthListener(AbstractDialog dialog) {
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
        final double pos = owner.getX() + (owner.getWidth() - size) / 2;
        if (AbstractDialog.isWithinScreenX(pos, pos + size)) {
            stage.setX(pos);
        }
    }
}
