/*
 * Event wrapping one IncidentFile, tagged EventType.FileUpdateEvent; the file is the whole payload
 * and decides equality and hash.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.IncidentFile;

public class FileUpdateEvent implements Event {
    private final IncidentFile mIncidentFile;

    public FileUpdateEvent(IncidentFile incidentFile) {
        mIncidentFile = incidentFile;
    }

    public IncidentFile getIncidentFile() {
        return mIncidentFile;
    }

    @Override
    public EventType getEventType() {
        return EventType.FileUpdateEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileUpdateEvent that = (FileUpdateEvent) o;

        // The comparison is null-safe: a null file equals only another null file, and otherwise
        // IncidentFile.equals decides.
        return mIncidentFile != null ? mIncidentFile.equals(that.mIncidentFile) : that.mIncidentFile == null;
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null file, consistent with equals.
        return mIncidentFile != null ? mIncidentFile.hashCode() : 0;
    }
}
