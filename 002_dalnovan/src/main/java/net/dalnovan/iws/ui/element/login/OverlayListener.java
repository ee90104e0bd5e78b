/*
 * Notified when the web login overlay should be removed, on cancel or error.
 */
package net.dalnovan.iws.ui.element.login;

public interface OverlayListener {

    void onRemoveOverlay();
}
