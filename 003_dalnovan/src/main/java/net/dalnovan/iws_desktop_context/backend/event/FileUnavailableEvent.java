/*
 * Event wrapping one IncidentFile, tagged EventType.FileUnavailableEvent. Equality and hash depend
 * only on the file, and a null file equals another null file.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.data.IncidentFile;

public class FileUnavailableEvent implements Event {
    private final IncidentFile mIncidentFile;

    public FileUnavailableEvent(IncidentFile incidentFile) {
        mIncidentFile = incidentFile;
    }

    public IncidentFile getIncidentFile() {
        return mIncidentFile;
    }

    @Override
    public EventType getEventType() {
        return EventType.FileUnavailableEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass() check, a FileAvailableEvent for the same file never equals
        // this event, even though both hold only an IncidentFile.
        if (o == null || getClass() != o.getClass()) return false;

        FileUnavailableEvent that = (FileUnavailableEvent) o;

        return mIncidentFile != null ? mIncidentFile.equals(that.mIncidentFile) : that.mIncidentFile == null;
    }

    @Override
    public int hashCode() {
        return mIncidentFile != null ? mIncidentFile.hashCode() : 0;
    }
}
