/*
 * Immutable event recording whether an audio type is selected for the incident with the given net
 * id, compared by value over all three fields.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.AudioType;

public class AudioSelectedEvent implements Event {
    private final String mIncidentNetId;
    private final AudioType mType;
    private final boolean mIsSelected;

    public AudioSelectedEvent(String incidentNetId, AudioType type, boolean isSelected) {
        mIncidentNetId = incidentNetId;
        mType = type;
        mIsSelected = isSelected;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public AudioType getAudioType() {
        return mType;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    @Override
    public EventType getEventType() {
        return EventType.AudioSelectedEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AudioSelectedEvent that = (AudioSelectedEvent) o;

        if (mIsSelected != that.mIsSelected) return false;
        if (mIncidentNetId != null ? !mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId != null)
            return false;
        // The type is compared by reference with ==, so null matches only null.
        return mType == that.mType;
    }

    @Override
    public int hashCode() {
        // The hash folds in the id, then the type, then the flag as 1 or 0; two events differing
        // only in selection have hashes one apart, e.g. a null id and type give 1 versus 0.
        int result = mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        result = 31 * result + (mIsSelected ? 1 : 0);
        return result;
    }
}
