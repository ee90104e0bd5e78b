/*
 * Immutable pair of a SipLogListener reason and a list name; ListCreateErrorDialog switches on the
 * reason and shows the name in its message.
 */
package net.dalnovan.iws.events;

/**
 * Posted when a favorites or search list cannot be created or renamed; carries the reason and the
 * list name that was refused.
 */
public class FavoritesFailedEvent {
  private final SipLogListener reason;
  private final String name;

  public FavoritesFailedEvent(SipLogListener reason, String name) {
    this.reason = reason;
    this.name = name;
  }

  public final SipLogListener getReason() {
    return reason;
  }

  public final String getName() {
    return name;
  }
}
