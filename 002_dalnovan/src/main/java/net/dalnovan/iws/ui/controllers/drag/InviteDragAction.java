/*
 * Invites a set of endpoints into one collaboration when a dropped invite payload is run.
 */
package net.dalnovan.iws.ui.controllers.drag;

import java.util.List;

import net.dalnovan.eii.client.CollaborationsManager;
import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.iws.app.ApplicationContext;

final class InviteDragAction implements DragAction {

  /**
   * Holds the varargs array passed to the constructor itself, not a copy.
   */
  private String[] endpoints;
  private Collaboration collaboration;

  InviteDragAction(Collaboration collaboration, String... endpoints) {
    this.endpoints = endpoints;
    this.collaboration = collaboration;
  }

  @Override
  public final void execute() {
    final CollaborationsManager collaborationsManager = ApplicationContext.getInstance()
        .getClientSession().getCollaborationsManager();
    // The lookup passes an empty DeliveryType array and is repeated on every execute call.
    final List attending = collaborationsManager.getLimitedControl(new DeliveryType[0]);
    // Endpoints are only invited when the collaboration is not under limited control
    if (!Collaboration.contains(attending, collaboration.getUuid())) {
      // One inviteEntity call is made per endpoint, in array order; an empty array makes no calls.
      for (String endpoint : endpoints) {
        collaborationsManager.inviteEntity(collaboration.getUuid(), endpoint);
      }
    }
  }
}
