/*
 * Carries one Collaboration reference, stored as given and returned as is without copying.
 */
package net.dalnovan.iws.events;

import net.dalnovan.eii.client.data.Collaboration;

public class RequestMapTabEvent {
  private final Collaboration collaboration;

  public RequestMapTabEvent(Collaboration collaboration) {
    this.collaboration = collaboration;
  }

  public final Collaboration getCollaboration() {
    return collaboration;
  }
}
