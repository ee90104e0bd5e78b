/*
 * Event recording a talkgroup, whether it is going ONLINE or OFFLINE, and whether that change
 * succeeded; all three values come from the constructor, and without equals or hashCode overrides
 * instances compare by identity.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.Talkgroup;

public class TalkgroupStateEvent implements Event {

    public enum Type {ONLINE, OFFLINE}

    private Type mType;

    private Talkgroup mTalkgroup;
    private boolean mSuccess;

    public TalkgroupStateEvent(Type type, Talkgroup talkgroup, boolean success) {
        this.mType = type;
        this.mTalkgroup = talkgroup;
        this.mSuccess = success;
    }

    public Type getType() {
        return mType;
    }

    public Talkgroup getTalkgroup() {
        return mTalkgroup;
    }

    public boolean isSuccessful() {
        return mSuccess;
    }


    @Override
    public EventType getEventType() {
        return EventType.TalkgroupStateEvent;
    }
}
