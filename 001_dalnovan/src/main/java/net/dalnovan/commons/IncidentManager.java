package net.dalnovan.commons;

import java.util.List;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.listeners.CreateIncidentListener;
import net.dalnovan.commons.listeners.IncidentInstanceListener;
import net.dalnovan.commons.listeners.IncidentListener;
import net.dalnovan.commons.session.IncidentException;
import net.dalnovan.commons.xml.message.client.Invitation;

/**
 * Entry point for finding, creating and joining incidents, and for answering invitations.
 */
public interface IncidentManager {

	/**
	 * Each invitation can be accepted, rejected or blocked, using the Invitation object received
	 * by this session.
	 */
	void acceptInvite(final Invitation invite) throws IncidentException;
	void rejectInvite(final Invitation invite) throws IncidentException;
	void blockInvite(final Invitation invite) throws IncidentException;

	/**
	 * Returns nothing: the outcome of the creation is delivered to the listener.
	 */
	void createIncident(final String name, boolean connectImmediate, CreateIncidentListener listener) throws IncidentException;
	Incident getIncidentById(final String id) throws IncidentException;
	IncidentMember getIncidentMember(String incidentId, String memberId) throws IncidentException;
	List<IncidentMember> getIncidentMembers(String incidentId) throws IncidentException;
	List<Incident> getAllIncidents() throws IncidentException;
	/**
	 * Restricted to one agency id; getAllIncidents applies no agency restriction.
	 */
	List<Incident> getIncidents(String agencyId) throws IncidentException;

	/**
	 * Return the incident instance with the specified incident id.
	 * 
	 * @param incidentId
	 *             incident id
	 * @param listener
	 *             event listener for incident instance
	 */
	IncidentInstance getIncidentInstance(String incidentId, IncidentInstanceListener listener) throws IncidentException;

	/**
	 * Return the incident instance from the passed Incident instance.
	 * 
	 * @param incident
	 *            Incident instance
	 * @param listener
	 *            event listener for incident instance
	 */
	IncidentInstance getIncidentInstance(Incident incident, IncidentInstanceListener listener) throws IncidentException;

	/**
	 * Removes an incident instance listener.
	 */
	void removeIncidentInstanceListener(IncidentInstanceListener listener);

	/**
	 * Attach an incident callback to this IncidentManager.
	 */
	void addIncidentCallback(IncidentListener callback);

	/**
	 * Remove the incident callback from this IncidentManager.
	 */
	void removeIncidentCallback(IncidentListener callback);

}
