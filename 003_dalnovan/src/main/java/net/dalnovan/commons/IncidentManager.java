/*
 * Declares the incident operations available to a session: answering invitations, creating
 * incidents, looking up incidents and their members, opening an incident instance with a listener,
 * and registering incident callbacks. Every operation except removing an instance listener and
 * adding or removing a callback may throw IncidentException.
 */
package net.dalnovan.commons;

import java.util.List;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.listeners.CreateIncidentListener;
import net.dalnovan.commons.listeners.IncidentInstanceListener;
import net.dalnovan.commons.listeners.IncidentListener;
import net.dalnovan.commons.session.IncidentException;
import net.dalnovan.commons.xml.message.client.Invitation;

public interface IncidentManager {
    /**
     * Accept, reject, ignore and block are four distinct answers to the same Invitation object.
     */
    void acceptInvite(Invitation invite) throws IncidentException;
    void rejectInvite(Invitation invite) throws IncidentException;
    void ignoreInvite(Invitation invite) throws IncidentException;
    void blockInvite(Invitation invite) throws IncidentException;

    /**
     * Returns nothing, so the outcome can reach the caller only through the CreateIncidentListener
     * or a thrown IncidentException.
     */
    void createIncident(
            String name,
            boolean secured,
            boolean automap,
            CreateIncidentListener listener
    ) throws IncidentException;

    Incident getIncidentById(String incidentId) throws IncidentException;

    IncidentMember getIncidentMember(String incidentId, String endpointId) throws IncidentException;

    List<IncidentMember> getIncidentMembers(String incidentId) throws IncidentException;

    List<Incident> getAllIncidents() throws IncidentException;

    List<Incident> getIncidents(String endpointId) throws IncidentException;

    /**
     * Narrows getAllIncidents to one endpoint and one member status.
     */
    List<Incident> getAllIncidents(String endpointId, IncidentMember.Status incidentStatus) throws IncidentException;

    List<Incident> getAllIncidentsWithout(String endpointId) throws IncidentException;

    IncidentInstance getIncidentInstance(String incidentId, IncidentInstanceListener listener) throws IncidentException;

    /**
     * Same as the overload above, but starts from an Incident object instead of its id.
     */
    IncidentInstance getIncidentInstance(Incident incident, IncidentInstanceListener listener) throws IncidentException;

    void removeIncidentInstanceListener(IncidentInstanceListener listener);

    void addIncidentCallback(IncidentListener listener);
    void removeIncidentCallback(IncidentListener listener);
}
