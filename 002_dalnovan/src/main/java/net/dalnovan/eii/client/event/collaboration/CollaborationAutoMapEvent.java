/*
 * Event carrying the Collaboration that CollaborationEventActionImpl.notify matched against its
 * active or pending uuids, posted through Environment.postEvent.
 */
package net.dalnovan.eii.client.event.collaboration;

import net.dalnovan.eii.client.data.Collaboration;

public class CollaborationAutoMapEvent {

    private final Collaboration mCollaboration;

    public CollaborationAutoMapEvent(Collaboration collaboration) {
        mCollaboration = collaboration;
    }

    public Collaboration getCollaboration() {
        return mCollaboration;
    }
}
