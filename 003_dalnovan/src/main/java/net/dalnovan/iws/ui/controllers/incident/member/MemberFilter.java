/*
 * Predicate that decides which incident members the members list shows.
 */
package net.dalnovan.iws.ui.controllers.incident.member;

import net.dalnovan.commons.data.IncidentMember;

public interface MemberFilter {

  boolean accept(IncidentMember incidentMember);

}
