/*
 * Result event holding one Collaboration beside the inherited Error. The constructor takes the
 * collaboration first and the error second, and stores both unchanged.
 */
package net.dalnovan.eii.client.event.collaboration;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.event.ErrorEvent;
import net.dalnovan.eii.client.http.Error;

public class GetCollaborationEvent extends ErrorEvent {
    private final Collaboration mCollaboration;

    public GetCollaborationEvent(Collaboration collaboration, Error error) {
        super(error);
        mCollaboration = collaboration;
    }

    public Collaboration getCollaboration() {
        return mCollaboration;
    }
}
