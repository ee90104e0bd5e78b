/*
 * Event pairing a Talkgroup with a success flag for its deletion; the fields are assigned only in
 * the constructor, and without equals or hashCode overrides, instances are equal only to
 * themselves.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.Talkgroup;

public class TalkgroupDeletedEvent implements Event {

    private Talkgroup mTalkgroup;
    private boolean mSuccess;

    public TalkgroupDeletedEvent(Talkgroup talkgroup, boolean success) {
        this.mTalkgroup = talkgroup;
        this.mSuccess = success;
    }

    public boolean isSuccessful() {
        return mSuccess;
    }

    public Talkgroup getTalkgroup() {
        return mTalkgroup;
    }

    @Override
    public EventType getEventType() {
        return EventType.TalkgroupDeletedEvent;
    }

}
