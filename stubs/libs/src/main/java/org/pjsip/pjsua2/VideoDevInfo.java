/*
 * Stand-in for org.pjsip.pjsua2.VideoDevInfo (PJSIP's SWIG Java binding, whose native library
 * is not served). One video device of VidDevManager: id, name, direction (1 capture, 2 render)
 * and formats.
 */
package org.pjsip.pjsua2;

/**
 * Has no driver or capability fields, which the binding's VideoDevInfo also reports.
 */
public class VideoDevInfo {
    private final int mId;
    private final String mName;
    private final int mDir;
    private final MediaFormatVideoVector mFmt;

    VideoDevInfo(int id, String name, int dir, MediaFormatVideoVector fmt) {
        mId = id;
        mName = name;
        mDir = dir;
        mFmt = fmt;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getDir() {
        return mDir;
    }

    public MediaFormatVideoVector getFmt() {
        return mFmt;
    }
}
