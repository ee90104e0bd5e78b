/*
 * Callbacks for the OK, cancel, help and neutral buttons of a button dialog.
 */
package net.dalnovan.iws.ui.dialogs;

public interface ButtonDialogListener {

    void onOk();

    void onCancel();

    void onHelp();
    
    void onNeutral();
}
