/*
 * Event that reports progress for an IncidentFile as an int percent, tagged
 * EventType.FileProgressEvent. Both fields take part in equality and hashing, so the same file at
 * 40 and at 41 percent gives unequal events.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.IncidentFile;

public class FileProgressEvent implements Event {
    private final IncidentFile mIncidentFile;
    private final int mPercent;

    public FileProgressEvent(IncidentFile incidentFile, int percent) {
        mIncidentFile = incidentFile;
        // The percent is stored as given; nothing here checks that it lies in 0..100.
        mPercent = percent;
    }

    public IncidentFile getIncidentFile() {
        return mIncidentFile;
    }

    public int getPercent() {
        return mPercent;
    }

    @Override
    public EventType getEventType() {
        return EventType.FileProgressEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileProgressEvent that = (FileProgressEvent) o;

        if (mPercent != that.mPercent) return false;
        return mIncidentFile != null ? mIncidentFile.equals(that.mIncidentFile) : that.mIncidentFile == null;
    }

    @Override
    public int hashCode() {
        int result = mIncidentFile != null ? mIncidentFile.hashCode() : 0;
        // For example, a null file with percent 50 hashes to 31 * 0 + 50 = 50.
        result = 31 * result + mPercent;
        return result;
    }
}
