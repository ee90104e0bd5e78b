/*
 * Pairs one collaboration uuid with the media uuid strings recorded for it.
 * CollaborationMediaStore creates and updates these entries. getMediaUuids returns the stored list
 * itself, so edits to it change the entry.
 */
package net.dalnovan.iws.preferences;

import java.util.ArrayList;
import java.util.List;

final class CollaborationMediaEntry {
    private final String collaborationUuid;
    private List<String> mediaUuids = new ArrayList<>();

    public CollaborationMediaEntry(final String collaborationUuid) {
        this.collaborationUuid = collaborationUuid;
    }

    public final String getCollaborationUuid() {
        return collaborationUuid;
    }

    public final List<String> getMediaUuids() {
        return mediaUuids;
    }

    public final void setMediaUuids(final List<String> mediaUuids) {
        this.mediaUuids = mediaUuids;
    }
}
