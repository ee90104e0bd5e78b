/*
 * Stand-in for org.pjsip.pjsua2.WindowHandle (PJSIP's SWIG Java binding, whose native library
 * is not served). The native window a video window draws into (set by 002
 * DesktopVideoWindowConfigurer).
 */
package org.pjsip.pjsua2;

public class WindowHandle {
    private long mWindow;

    long getWindow() {
        return mWindow;
    }

    public void setWindow(long window) {
        mWindow = window;
    }
}
