/*
 * Holds only the VideoManager whose unseen-video list changed, as an immutable event typed
 * EventType.VideoSeenEvent. It carries no copy of the list, only the manager reference.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import java.util.Objects;

import net.dalnovan.iws_desktop_context.context.VideoManager;

/**
 * Tells that the list of unseen videos of one incident's video manager changed. Receivers match
 * the manager by identity.
 */
public class VideoSeenEvent implements Event {

    private final VideoManager mVideoManager;

    public VideoSeenEvent(VideoManager videoManager) {
        mVideoManager = videoManager;
    }

    public VideoManager getVideoManager() {
        return mVideoManager;
    }

    @Override
    public EventType getEventType() {
        return EventType.VideoSeenEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoSeenEvent that = (VideoSeenEvent) o;
        // Two events are equal when their managers are equal under VideoManager's equals. A null
        // manager matches only null.
        return Objects.equals(mVideoManager, that.mVideoManager);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mVideoManager);
    }
}
