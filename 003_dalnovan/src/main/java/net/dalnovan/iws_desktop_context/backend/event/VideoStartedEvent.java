/*
 * Passes a VideoHolder to listeners of EventType.VideoStartedEvent. equals and hashCode delegate
 * to the holder, treating two null holders as equal, so the event's identity rests on
 * VideoHolder's own equality.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.iws_desktop_context.context.extra.VideoHolder;

public class VideoStartedEvent implements Event {

    private final VideoHolder mVideoHolder;

    //-----------------------------------------------------------------------------------
    public VideoStartedEvent(VideoHolder videoHolder) {
        mVideoHolder = videoHolder;
    }

    //-----------------------------------------------------------------------------------
    public VideoHolder getVideoHolder() {
        return mVideoHolder;
    }

    @Override
    public EventType getEventType() {
        return EventType.VideoStartedEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoStartedEvent that = (VideoStartedEvent) o;

        // A null holder equals only a null holder.
        return mVideoHolder != null ? mVideoHolder.equals(that.mVideoHolder) : that.mVideoHolder == null;

    }

    @Override
    public int hashCode() {
        // A null holder hashes to 0, consistent with equals.
        return mVideoHolder != null ? mVideoHolder.hashCode() : 0;
    }
}
