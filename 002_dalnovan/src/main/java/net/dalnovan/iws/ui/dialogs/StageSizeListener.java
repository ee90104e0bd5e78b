/*
 * ChangeListener attached to a dialog's width or height, with the two factories choosing the axis.
 * On each change it recomputes the dialog's position so its centre lines up with the owner's
 * centre on that axis, reading owner and stage straight from AbstractDialog.
 */
package net.dalnovan.iws.ui.dialogs;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.stage.Stage;

/**
 * Keeps an owned dialog centred on its owner along X when the dialog's width changes (alongX), or
 * along Y when its height changes (alongY). The dialog is only moved where one screen holds all of it.
 */
final class StageSizeListener implements ChangeListener<Number> {

    private final AbstractDialog dialog;
    private final boolean horizontal;

    private StageSizeListener(AbstractDialog dialog, boolean horizontal) {
        this.dialog = dialog;
        this.horizontal = horizontal;
    }

    static StageSizeListener alongX(AbstractDialog dialog) {
        return new StageSizeListener(dialog, true);
    }

    static StageSizeListener alongY(AbstractDialog dialog) {
        return new StageSizeListener(dialog, false);
    }

    @Override
    public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
        final Stage owner = dialog.owner;
        final Stage stage = dialog.stage;
        // There is nothing to centre on before both stages exist or while the owner is hidden.
        if (owner == null || stage == null || !owner.isShowing()) {
            return;
        }
        final double size = newValue.doubleValue();
        if (horizontal) {
            // Example: an owner at x 100 that is 800 wide and a new dialog width of 400 give pos
            // 100 + (800 - 400) / 2 = 300.
            final double pos = owner.getX() + (owner.getWidth() - size) / 2;
            // If the span from pos to pos + size does not fit on one screen, the dialog keeps its
            // current position.
            if (AbstractDialog.isWithinScreenX(pos, pos + size)) {
                stage.setX(pos);
            }
        } else {
            final double pos = owner.getY() + (owner.getHeight() - size) / 2;
            if (AbstractDialog.isWithinScreenY(pos, pos + size)) {
                stage.setY(pos);
            }
        }
    }
}
