/*
 * Event reporting the muted state of one audio type within an incident. It has no equals override,
 * so two instances with identical incident, type and flag are unequal unless they are the same
 * object.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.AudioType;
import net.dalnovan.commons.data.Incident;

public class AudioMuteEvent implements Event {

    private Incident mIncident;
    private AudioType mType;
    private boolean mMuted;

    public AudioMuteEvent(Incident incident, AudioType type, boolean isMuted) {
        mIncident = incident;
        mType = type;
        mMuted = isMuted;
    }

    public Incident getIncident() {
        return mIncident;
    }

    public AudioType getAudioType() {
        return mType;
    }

    public boolean isMuted() {
        return mMuted;
    }

    @Override
    public EventType getEventType() {
        return EventType.AudioMuteEvent;
    }
}
