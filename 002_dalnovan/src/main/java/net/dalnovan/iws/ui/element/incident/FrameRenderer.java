/*
 * Callback run once per throttled video frame.
 */
package net.dalnovan.iws.ui.element.incident;

public interface FrameRenderer {
    void onRender();
}
