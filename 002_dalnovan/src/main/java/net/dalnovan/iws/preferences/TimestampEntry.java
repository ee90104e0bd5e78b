/*
 * Holds one timestamp for a collaboration uuid as a boxed Long, which is null until set;
 * TimestampStore creates and updates these entries.
 */
package net.dalnovan.iws.preferences;

public final class TimestampEntry {
    private final String collaborationUuid;
    private Long timestamp;

    public TimestampEntry(final String collaborationUuid) {
        this.collaborationUuid = collaborationUuid;
    }

    public final String getCollaborationUuid() {
        return collaborationUuid;
    }

    public final Long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(final Long timestamp) {
        this.timestamp = timestamp;
    }
}
