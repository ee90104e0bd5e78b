/*
 * Immutable event reporting the outcome of adding an endpoint to, or removing it from, a named
 * talkgroup. It holds the Action, the Endpoint, the talkgroup name and a success flag, and equals
 * and hashCode cover all four fields with null-safe checks.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.Endpoint;

public class TalkgroupMemberEvent implements Event {

    public enum Action {ADD, REMOVE}

    private final Endpoint mEndpoint;
    private final boolean mSuccessful;
    private final String mTalkgroupName;
    private final Action mAction;

    /**
     * The constructor takes the action first and the success flag last, a different order from the
     * one equals and hashCode use.
     */
    public TalkgroupMemberEvent(Action action, Endpoint endpoint, String talkgroupName,
                                boolean successful) {
        this.mEndpoint = endpoint;
        this.mSuccessful = successful;
        this.mTalkgroupName = talkgroupName;
        this.mAction = action;
    }

    public Endpoint getEndpoint() {
        return mEndpoint;
    }

    public boolean isSuccessfull() {
        return mSuccessful;
    }

    public String getTalkgroupName() {
        return mTalkgroupName;
    }


    @Override
    public EventType getEventType() {
        return EventType.TalkgroupMemberEvent;
    }

    public Action getAction() {
        return mAction;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TalkgroupMemberEvent that = (TalkgroupMemberEvent) o;

        // The primitive flag is compared first, before any object field is consulted.
        if (mSuccessful != that.mSuccessful) return false;
        if (mEndpoint != null ? !mEndpoint.equals(that.mEndpoint) : that.mEndpoint != null) return false;
        if (mTalkgroupName != null ? !mTalkgroupName.equals(that.mTalkgroupName) : that.mTalkgroupName != null)
            return false;
        // Action is an enum, so identity comparison suffices and also handles null on either side.
        return mAction == that.mAction;
    }

    @Override
    public int hashCode() {
        // Hash order is endpoint, success, name, action; e.g. success true with every other field
        // null gives ((0*31+1)*31+0)*31+0 = 961.
        int result = mEndpoint != null ? mEndpoint.hashCode() : 0;
        result = 31 * result + (mSuccessful ? 1 : 0);
        result = 31 * result + (mTalkgroupName != null ? mTalkgroupName.hashCode() : 0);
        result = 31 * result + (mAction != null ? mAction.hashCode() : 0);
        return result;
    }
}
