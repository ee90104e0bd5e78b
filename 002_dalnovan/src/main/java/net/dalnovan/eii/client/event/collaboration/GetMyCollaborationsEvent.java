/*
 * Result event holding a Collaboration list beside the inherited Error. It has the same shape as
 * GetLimitedCollaborationsEvent, and receivers tell the two apart by type alone.
 */
package net.dalnovan.eii.client.event.collaboration;

import java.util.List;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.event.ErrorEvent;
import net.dalnovan.eii.client.http.Error;

public class GetMyCollaborationsEvent extends ErrorEvent {

    private final List<Collaboration> mCollaborations;
    public GetMyCollaborationsEvent(List<Collaboration> collaborations, Error error) {
        super(error);
        this.mCollaborations = collaborations;

    }

    public List<Collaboration> getCollaborations() {
        return mCollaborations;
    }

}
