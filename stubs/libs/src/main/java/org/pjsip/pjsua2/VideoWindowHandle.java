/*
 * Stand-in for org.pjsip.pjsua2.VideoWindowHandle (PJSIP's SWIG Java binding, whose native
 * library is not served). The handle of a video window, holding the native window it draws
 * into.
 */
package org.pjsip.pjsua2;

/**
 * Has no window type field, which the binding's handle carries next to the native handle.
 */
public class VideoWindowHandle {
    private final WindowHandle mHandle = new WindowHandle();

    public WindowHandle getHandle() {
        return mHandle;
    }

    VideoWindowHandle copy() {
        VideoWindowHandle copy = new VideoWindowHandle();
        copy.mHandle.setWindow(mHandle.getWindow());
        return copy;
    }
}
