/*
 * Immutable event stating whether audio of one type is being transmitted in the incident with the
 * given net id, compared by value on all three fields.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.AudioType;

public class AudioTransmitEvent implements Event {
    private final boolean mIsTransmitting;
    private final AudioType mType;
    private final String mIncidentNetId;

    public AudioTransmitEvent(String incidentNetId, AudioType type, boolean isTransmitting) {
        mIsTransmitting = isTransmitting;
        mType = type;
        mIncidentNetId = incidentNetId;
    }

    public boolean isTransmitting() {
        return mIsTransmitting;
    }

    public AudioType getType() {
        return mType;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    @Override
    public EventType getEventType() {
        return EventType.AudioTransmitEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AudioTransmitEvent that = (AudioTransmitEvent) o;

        // The flag and type are checked by primitive and reference comparison before the null-safe
        // id equals.
        if (mIsTransmitting != that.mIsTransmitting) return false;
        if (mType != that.mType) return false;
        return mIncidentNetId != null ? mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId == null;
    }

    @Override
    public int hashCode() {
        // The hash starts from the flag, so the flag is scaled twice by 31: true with a null type
        // and id gives 1, then 31, then 961.
        int result = (mIsTransmitting ? 1 : 0);
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        result = 31 * result + (mIncidentNetId != null ? mIncidentNetId.hashCode() : 0);
        return result;
    }
}
