/*
 * Event carrying the last talker; equals is not overridden, so two instances are equal only when
 * they are the same object.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.iws_desktop_context.context.extra.Talker;

public class AudioGlobalLastTalker implements Event {
    private Talker mLastTalker;

    public AudioGlobalLastTalker(Talker lastTalker) {
        mLastTalker = lastTalker;
    }

    public Talker getLastTalker() {
        return mLastTalker;
    }

    @Override
    public EventType getEventType() {
        return EventType.AudioGlobalLastTalker;
    }
}
