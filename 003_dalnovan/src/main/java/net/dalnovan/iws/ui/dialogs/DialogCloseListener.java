/*
 * Single-method callback signalling that closing a dialog has been requested.
 */
package net.dalnovan.iws.ui.dialogs;

public interface DialogCloseListener {
    public void onDialogCloseRequested();
}
