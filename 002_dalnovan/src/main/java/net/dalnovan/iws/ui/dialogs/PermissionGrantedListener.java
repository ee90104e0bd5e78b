package net.dalnovan.iws.ui.dialogs;

/**
 * Called by FileWarningDialog once OK is pressed and the dialog has closed.
 */
public interface PermissionGrantedListener {
    void onGranted();
}
