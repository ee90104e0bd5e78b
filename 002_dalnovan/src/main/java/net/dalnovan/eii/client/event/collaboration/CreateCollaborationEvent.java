/*
 * Result event for creating a collaboration. It holds the resulting Collaboration, a
 * CollaborationTemplate and the inherited Error. The constructor takes them in the order
 * collaboration, error, template and stores each unchanged; getCollaboration returns the field
 * named mCollaborationContext.
 */
package net.dalnovan.eii.client.event.collaboration;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.data.CollaborationTemplate;
import net.dalnovan.eii.client.event.ErrorEvent;
import net.dalnovan.eii.client.http.Error;

public class CreateCollaborationEvent extends ErrorEvent {
    private final Collaboration mCollaborationContext;
    private final CollaborationTemplate mCollaborationTemplate;
    public CreateCollaborationEvent(Collaboration collab, Error error, CollaborationTemplate template) {
        super(error);
        this.mCollaborationContext = collab;
        this.mCollaborationTemplate = template;
    }
    public Collaboration getCollaboration() {
        return mCollaborationContext;
    }

    public CollaborationTemplate getCollaborationTemplate() {
        return mCollaborationTemplate;
    }
}
