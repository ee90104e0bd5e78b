/*
 * Incident subclass sent as a PRODUCED_DefineIncident message, built by copying a given incident.
 * Code that expects an Incident can use it directly.
 */
package net.dalnovan.commons.xml.message.client;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;

public class ProducedDefineIncident extends Incident implements Message {

    /**
     * Passes each of ten getter results to the matching setter; any Incident property not listed
     * keeps its default, so a new Incident property must be added here to be carried. A null
     * argument throws NullPointerException.
     */
    public ProducedDefineIncident(Incident incident) {
        this.setAgency(incident.getAgency());
        this.setType(incident.getType());
        this.setIsTalkgroup(incident.isTalkgroup());
        this.setCreator(incident.getCreator());
        this.setEndpointName(incident.getEndpointName());
        this.setIncidentNetId(incident.getIncidentNetId());
        this.setIncidentNetName(incident.getIncidentNetName());
        this.setLocation(incident.getLocation());
        this.setMember(incident.getMember());
        this.setSecure(incident.getSecure());
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.PRODUCED_DefineIncident;
    }

    @Override
    public String toString() {
        return "ProducedDefineIncident{" + super.toString() + "}";
    }
}
