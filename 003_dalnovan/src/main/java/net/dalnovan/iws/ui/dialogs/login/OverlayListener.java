/*
 * Callback run once login cancellation finishes, so that the owner can remove the overlay.
 */
package net.dalnovan.iws.ui.dialogs.login;

public interface OverlayListener {
    void onRemoveOverlay();
}
