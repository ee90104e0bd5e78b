/*
 * Stand-in for org.pjsip.pjsua2.VideoWindow (PJSIP's SWIG Java binding, whose native library is
 * not served). A video window by id: the incoming video of a call (new VideoWindow(incoming window
 * id)) or a camera preview. 002 PjsipCall/DesktopVideoWindowConfigurer show and hide it, read its
 * handle and attach it to a native window. It is a plain object holding that state; nothing is
 * drawn.
 */
package org.pjsip.pjsua2;

public class VideoWindow {
    private final int mWinId;
    private boolean mShown;
    private VideoWindowHandle mHandle = new VideoWindowHandle();

    public VideoWindow(int winId) {
        mWinId = winId;
    }

    public int getWinId() {
        return mWinId;
    }

    public synchronized VideoWindowInfo getInfo() throws Exception {
        checkValid();
        return new VideoWindowInfo(mHandle.copy());
    }

    public synchronized void Show(boolean show) throws Exception {
        checkValid();
        mShown = show;
    }

    public synchronized void setWindow(VideoWindowHandle handle) throws Exception {
        checkValid();
        mHandle = handle.copy();
    }

    /**
     * Frees the Java wrapper; the window itself belongs to its call or preview.
     */
    public synchronized void delete() {
        mShown = false;
    }

    private void checkValid() throws Exception {
        if (mWinId < 0) {
            throw new Exception("invalid video window id " + mWinId);
        }
    }
}
