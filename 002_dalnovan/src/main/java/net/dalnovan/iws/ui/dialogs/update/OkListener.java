/*
 * Callback that ConfirmDialog invokes after its OK button has been handled.
 */
package net.dalnovan.iws.ui.dialogs.update;

public interface OkListener {
    void onOk();
}
