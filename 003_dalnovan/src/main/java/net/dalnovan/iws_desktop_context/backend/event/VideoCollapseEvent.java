/*
 * Names an IncidentMember for listeners of EventType.VideoCollapseEvent. Equality and hash come
 * from the member and are null-safe, so events for equal members can be used interchangeably as
 * set elements or map keys.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.IncidentMember;

public class VideoCollapseEvent implements Event {

    private final IncidentMember mIncidentMember;

    //-----------------------------------------------------------------------------------
    public VideoCollapseEvent(IncidentMember incidentMember) {
        mIncidentMember = incidentMember;
    }

    //-----------------------------------------------------------------------------------
    public IncidentMember getMember() {
        return mIncidentMember;
    }

    @Override
    public EventType getEventType() {
        return EventType.VideoCollapseEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoCollapseEvent that = (VideoCollapseEvent) o;

        // A null member matches only a null member, so equals is never called on null.
        return mIncidentMember != null ? mIncidentMember.equals(that.mIncidentMember) : that.mIncidentMember == null;

    }

    @Override
    public int hashCode() {
        // A null member hashes to 0, which keeps this consistent with equals.
        return mIncidentMember != null ? mIncidentMember.hashCode() : 0;
    }
}
