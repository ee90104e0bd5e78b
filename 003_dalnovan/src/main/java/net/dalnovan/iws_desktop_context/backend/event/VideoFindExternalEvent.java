/*
 * Names an IncidentMember for listeners of EventType.VideoFindExternalEvent. Equality and hash are
 * taken from the member and are null-safe, so two events for equal members are equal and hash
 * alike.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.IncidentMember;

public class VideoFindExternalEvent implements Event {

    private final IncidentMember mIncidentMember;

    //-----------------------------------------------------------------------------------
    public VideoFindExternalEvent(IncidentMember incidentMember) {
        mIncidentMember = incidentMember;
    }

    //-----------------------------------------------------------------------------------
    public IncidentMember getMember() {
        return mIncidentMember;
    }

    @Override
    public EventType getEventType() {
        return EventType.VideoFindExternalEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoFindExternalEvent that = (VideoFindExternalEvent) o;

        // A null member matches only a null member, so equals is never called on null.
        return mIncidentMember != null ? mIncidentMember.equals(that.mIncidentMember) : that.mIncidentMember == null;

    }

    @Override
    public int hashCode() {
        // A null member hashes to 0, consistent with equals.
        return mIncidentMember != null ? mIncidentMember.hashCode() : 0;
    }
}
