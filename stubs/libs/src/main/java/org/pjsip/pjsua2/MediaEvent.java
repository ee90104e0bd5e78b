/*
 * Stand-in for org.pjsip.pjsua2.MediaEvent (PJSIP's SWIG Java binding, whose native library is
 * not served). A media event: its type (a pjmedia_event_type value) and data.
 */
package org.pjsip.pjsua2;

public class MediaEvent {
    private int mType;
    private final MediaEventData mData = new MediaEventData();

    public int getType() {
        return mType;
    }

    public MediaEventData getData() {
        return mData;
    }

    /** Makes this a format change event (PJMEDIA_EVENT_FMT_CHANGED) with the new video size. */
    void setFmtChanged(long width, long height) {
        // Only setFmtChanged sets the event type here, so format changes are the one kind of event
        // this class produces, while the binding also reports other pjmedia event types.
        mType = pjmedia_event_type.PJMEDIA_EVENT_FMT_CHANGED;
        mData.getFmtChanged().set(width, height);
    }
}
