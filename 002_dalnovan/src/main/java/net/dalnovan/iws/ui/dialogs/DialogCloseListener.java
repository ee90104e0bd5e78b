/*
 * Callback notified by AbstractDialog.close after the dialog's stage has been closed.
 */
package net.dalnovan.iws.ui.dialogs;

public interface DialogCloseListener {
    void onDialogCloseRequested();
}
