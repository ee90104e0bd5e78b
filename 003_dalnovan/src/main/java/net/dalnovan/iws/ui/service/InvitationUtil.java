package net.dalnovan.iws.ui.service;

import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Helper methods for inviting and moving endpoints into an incident.
 */
public final class InvitationUtil {

  private static Logger LOGGER = LogManager.getLogger(InvitationUtil.class);

  private InvitationUtil() {

  }

  /**
   * Invites the endpoint(s) into the current incident.
   * The incident context is used to invite the endpoint.
   *
   * @param incidentContext the context of the incident
   * @param endpointId      the endpoint ids to invite
   */
  public static void inviteEndpoint(IncidentContext incidentContext, String... endpointId) {
    // A null context or null array is ignored silently. An empty array does nothing.
    if (incidentContext == null || endpointId == null) {
      return;
    }

    if (endpointId.length > 1) {
    }

    // Endpoints are invited one at a time in argument order. Null elements are passed through as
    // they are.
    for (int i = 0; i < endpointId.length; i++) {
      incidentContext.inviteEndpoint(endpointId[i]);
    }
  }

  /**
   * Move endpoint(s) into the current incident.
   * The incident context is used to move the endpoint.
   *
   * @param incidentContext the context of the incident
   * @param endpointId      the endpoint ids to move
   */
  public static void moveEndpoint(IncidentContext incidentContext, String... endpointId) {
    if (incidentContext == null || endpointId == null) {
      return;
    }

    // The incident id is read once and used as the target for every endpoint.
    String incidentId = incidentContext.getIncident().getIncidentNetId();
    for (int i = 0; i < endpointId.length; i++) {
      LOGGER.debug("Moving " + endpointId[i] + " to " + incidentId);
      incidentContext.moveMember(endpointId[i], incidentId);
    }
  }

}
