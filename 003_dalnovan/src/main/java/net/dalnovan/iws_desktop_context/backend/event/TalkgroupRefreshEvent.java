/*
 * Event carrying one Incident.Type value, reported as TalkgroupRefreshEvent; it overrides neither
 * equals nor hashCode.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.Incident;

public class TalkgroupRefreshEvent implements Event {

    private Incident.Type mType;

    public TalkgroupRefreshEvent(Incident.Type type) {
        this.mType = type;
    }

    public Incident.Type getType() {
        return mType;
    }


    @Override
    public EventType getEventType() {
        return EventType.TalkgroupRefreshEvent;
    }
}
