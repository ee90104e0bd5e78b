/*
 * Names an IncidentMember and reports EventType.VideoExpandEvent, a constant whose name differs
 * from the class name, so listeners must register for VideoExpandEvent to receive it. It compares
 * by identity.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.IncidentMember;

public class VideoExpandedEvent implements Event {

    private IncidentMember mIncidentMember;

    //-----------------------------------------------------------------------------------
    public VideoExpandedEvent(IncidentMember incidentMember) {
        mIncidentMember = incidentMember;
    }

    //-----------------------------------------------------------------------------------
    public IncidentMember getMember() {
        return mIncidentMember;
    }

    @Override
    public EventType getEventType() {
        return EventType.VideoExpandEvent;
    }
}
