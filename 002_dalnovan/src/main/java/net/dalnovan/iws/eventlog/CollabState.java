/*
 * Holds one collaboration's tracking data: its uuid, fixed at creation; its events media uuid,
 * bound once found; and the last datagram written, which marks where the next write resumes.
 */
package net.dalnovan.iws.eventlog;

import net.dalnovan.eii.client.data.Datagram;

final class CollabState {
    private String collaborationUuid;
    private String mediaUuid;
    private Datagram lastDatagram;

    CollabState(String collaborationUuid){
        this.collaborationUuid = collaborationUuid;
    }

    final String getCollaborationUuid() {
        return collaborationUuid;
    }

    final String getMediaUuid() {
        return mediaUuid;
    }

    final void setMediaUuid(String mediaUuid) {
        this.mediaUuid = mediaUuid;
    }

    final Datagram getLastDatagram() {
        return lastDatagram;
    }

    final void setLastDatagram(Datagram lastDatagram) {
        this.lastDatagram = lastDatagram;
    }
}
