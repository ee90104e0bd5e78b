/*
 * Callbacks for the four dialog buttons, implemented by ButtonDialogBase.
 */
package net.dalnovan.iws.ui.dialogs;

public interface ButtonDialogListener {
    void onOkPressed();

    void onCancelPressed();

    void onHelpPressed();

    void onNeutralPressed();
}
