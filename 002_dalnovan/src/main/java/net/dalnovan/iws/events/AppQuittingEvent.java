/*
 * Carries no fields; receivers can only act on the type of the instance.
 */
package net.dalnovan.iws.events;

public class AppQuittingEvent {
  public AppQuittingEvent() {}
}
