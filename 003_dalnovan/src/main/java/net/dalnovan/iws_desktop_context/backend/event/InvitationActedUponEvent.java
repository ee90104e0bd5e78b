/*
 * Event recording which Action was taken for an incident NetId, tagged
 * EventType.InvitationActedUponEvent. Two events are equal only when both the NetId and the action
 * match.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import java.util.Objects;

public class InvitationActedUponEvent implements Event {
    private final String mIncidentNetId;
    private final Action mAction;

    public InvitationActedUponEvent(String incidentNetId, Action action) {
        mIncidentNetId = incidentNetId;
        mAction = action;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public Action getAction() {
        return mAction;
    }

    @Override
    public EventType getEventType() {
        return EventType.InvitationActedUponEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InvitationActedUponEvent that = (InvitationActedUponEvent) o;
        // Action is an enum, so == compares it exactly, while Objects.equals handles a null NetId.
        return Objects.equals(getIncidentNetId(), that.getIncidentNetId()) && getAction() == that.getAction();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getIncidentNetId(), getAction());
    }

    /**
     * There are four possible outcomes; equals and hashCode need no change when one is added,
     * since both use the enum value directly.
     */
    public enum Action {
        ACCEPTED,
        REJECTED,
        BLOCKED,
        IGNORED,
    }
}
