/*
 * Immutable event describing audio of a given type arriving from an endpoint within an incident,
 * with a flag for whether that endpoint is transmitting. Equality and hashing cover all four
 * fields.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.AudioType;
import net.dalnovan.commons.data.Endpoint;

public class AudioReceivedEvent implements Event {
    private final String mIncidentNetId;
    private final Endpoint mEndpoint;
    private final AudioType mAudioType;
    private final boolean mIsTransmitting;


    public AudioReceivedEvent(String incidentNetId, Endpoint endpoint, AudioType type,
                              boolean isTransmitting) {
        mIncidentNetId = incidentNetId;
        mEndpoint = endpoint;
        mAudioType = type;
        mIsTransmitting = isTransmitting;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public Endpoint getEndpoint() {
        return mEndpoint;
    }

    public AudioType getAudioType() {
        return mAudioType;
    }

    public boolean isTransmitting() {
        return mIsTransmitting;
    }

    @Override
    public EventType getEventType() {
        return EventType.AudioReceivedEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AudioReceivedEvent that = (AudioReceivedEvent) o;

        // The primitive flag is checked first as the cheapest mismatch; the object fields then use
        // null-safe equals.
        if (mIsTransmitting != that.mIsTransmitting) return false;
        if (mIncidentNetId != null ? !mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId != null)
            return false;
        if (mEndpoint != null ? !mEndpoint.equals(that.mEndpoint) : that.mEndpoint != null)
            return false;
        // Audio types are compared by reference with ==, so null matches only null.
        return mAudioType == that.mAudioType;
    }

    @Override
    public int hashCode() {
        // Each field is folded in with factor 31 in declaration order; with all references null
        // and transmitting true, the trace is 0, 0, 0, then 31*0+1 = 1.
        int result = mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
        result = 31 * result + (mEndpoint != null ? mEndpoint.hashCode() : 0);
        result = 31 * result + (mAudioType != null ? mAudioType.hashCode() : 0);
        result = 31 * result + (mIsTransmitting ? 1 : 0);
        return result;
    }
}
