/*
 * Immutable event wrapping one IncidentMember, tagged as MemberUpdatedEvent; equals and hashCode
 * delegate entirely to the member, so events for equal members collapse together in sets or as map
 * keys.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.IncidentMember;

public class MemberUpdatedEvent implements Event {

    private final IncidentMember mIncidentMember;

    public MemberUpdatedEvent(IncidentMember incidentMember) {
        this.mIncidentMember = incidentMember;
    }

    public IncidentMember getIncidentMember() {
        return mIncidentMember;
    }

    @Override
    public EventType getEventType() {
        return EventType.MemberUpdatedEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MemberUpdatedEvent that = (MemberUpdatedEvent) o;

        // Both null counts as equal, one null never matches; hashCode returns 0 for a null member
        // to stay consistent with this.
        return mIncidentMember != null ? mIncidentMember.equals(that.mIncidentMember) : that.mIncidentMember == null;
    }

    @Override
    public int hashCode() {
        return mIncidentMember != null ? mIncidentMember.hashCode() : 0;
    }
}
