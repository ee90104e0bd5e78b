/*
 * Immutable name and shared flag. getName and getCollaborationUuid return the same name, and
 * isShared and isSharing return the same flag.
 */
package net.dalnovan.iws.events;

public class CollaborationShareEvent {

  private final String name;
  private final boolean shared;

  public CollaborationShareEvent(String name, boolean shared) {
    this.name = name;
    this.shared = shared;
  }

  public final boolean isShared() {
    return shared;
  }

  public final String getName() {
    return name;
  }

  public final String getCollaborationUuid() {
    return name;
  }

  public final boolean isSharing() {
    return shared;
  }
}
