/*
 * Immutable event wrapping one IncidentMember, tagged as MemberRemovedEvent; equality and hash
 * delegate wholly to that member, so events for equal members are interchangeable in sets or as
 * map keys.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.IncidentMember;

public class MemberRemovedEvent implements Event {

    private final IncidentMember mIncidentMember;

    public MemberRemovedEvent(IncidentMember incidentMember) {
        this.mIncidentMember = incidentMember;
    }

    public IncidentMember getIncidentMember() {
        return mIncidentMember;
    }

    @Override
    public EventType getEventType() {
        return EventType.MemberRemovedEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MemberRemovedEvent that = (MemberRemovedEvent) o;

        // Null-safe: two events with null members are equal, and a null member never equals a
        // non-null one; hashCode returns 0 for null to match.
        return mIncidentMember != null ? mIncidentMember.equals(that.mIncidentMember) : that.mIncidentMember == null;
    }

    @Override
    public int hashCode() {
        return mIncidentMember != null ? mIncidentMember.hashCode() : 0;
    }
}
