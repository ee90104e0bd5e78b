/*
 * Stand-in for org.pjsip.pjsua2.MediaEventData (PJSIP's SWIG Java binding, whose native library
 * is not served). Data of a media event, by event type.
 */
package org.pjsip.pjsua2;

public class MediaEventData {
    private final MediaFmtChangedEvent mFmtChanged = new MediaFmtChangedEvent();
    private final CsrcEvent mCsrcEvent = new CsrcEvent();

    public MediaFmtChangedEvent getFmtChanged() {
        return mFmtChanged;
    }

    public CsrcEvent getCsrcEvent() {
        return mCsrcEvent;
    }
}
