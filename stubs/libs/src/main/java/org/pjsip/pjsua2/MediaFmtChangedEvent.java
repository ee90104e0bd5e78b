/*
 * Stand-in for org.pjsip.pjsua2.MediaFmtChangedEvent (PJSIP's SWIG Java binding, whose native
 * library is not served). Data of a format-changed media event: the new video size.
 */
package org.pjsip.pjsua2;

public class MediaFmtChangedEvent {
    private long mNewWidth;
    private long mNewHeight;

    public long getNewWidth() {
        return mNewWidth;
    }

    public long getNewHeight() {
        return mNewHeight;
    }

    void set(long width, long height) {
        mNewWidth = width;
        mNewHeight = height;
    }
}
