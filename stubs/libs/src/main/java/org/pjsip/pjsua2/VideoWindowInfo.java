/*
 * Stand-in for org.pjsip.pjsua2.VideoWindowInfo (PJSIP's SWIG Java binding, whose native
 * library is not served). Information on a video window (VideoWindow.getInfo()); callers read
 * its window handle.
 */
package org.pjsip.pjsua2;

/**
 * Only the window handle is filled in here; the binding's info also reports fields such as the
 * window's position, size and whether it is shown.
 */
public class VideoWindowInfo {
    private final VideoWindowHandle mWinHandle;

    VideoWindowInfo(VideoWindowHandle winHandle) {
        mWinHandle = winHandle;
    }

    public VideoWindowHandle getWinHandle() {
        return mWinHandle;
    }
}
