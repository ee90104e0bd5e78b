/*
 * Event wrapping one IncidentFile, tagged EventType.FileAvailableEvent. Equality and hash depend
 * only on that file, so two events for equal files are interchangeable in hash-based collections.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.IncidentFile;

public class FileAvailableEvent implements Event {

    private final IncidentFile mIncidentFile;

    public FileAvailableEvent(IncidentFile incidentFile) {
        mIncidentFile = incidentFile;
    }

    public IncidentFile getIncidentFile() {
        return mIncidentFile;
    }

    @Override
    public EventType getEventType() {
        return EventType.FileAvailableEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() instead of using instanceof means this event never equals a
        // subclass instance or another event type that wraps the same file.
        if (o == null || getClass() != o.getClass()) return false;

        FileAvailableEvent that = (FileAvailableEvent) o;

        return mIncidentFile != null ? mIncidentFile.equals(that.mIncidentFile) : that.mIncidentFile == null;
    }

    @Override
    public int hashCode() {
        // Uses IncidentFile's own hash, or 0 when the file is null, which matches equals.
        return mIncidentFile != null ? mIncidentFile.hashCode() : 0;
    }
}
