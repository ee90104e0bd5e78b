/*
 * Carries a single incident id string, fixed at construction and returned unchanged.
 */
package net.dalnovan.iws.events;

public class GoToIncidentEvent {
  private final String incidentId;

  public GoToIncidentEvent(String incidentId) {
    this.incidentId = incidentId;
  }

  public final String getIncidentId() {
    return incidentId;
  }
}
