/*
 * Message of type G_INVITATION that pairs an Incident with the Endpoint that sent the invitation.
 * Fluent setters return this for chaining. equals and hashCode rely on Incident and Endpoint
 * equality, so two invitations match only when both parts match.
 */
package net.dalnovan.commons.xml.message.client;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;

public class Invitation implements Message {
    private Incident mIncident;
    /**
     * Holds a whole Endpoint object despite its name and is reached through getInvitingEndpoint
     * and setInvitingEndpoint.
     */
    private Endpoint mInvitingEndpointId;

    public Incident getIncident() {
        return mIncident;
    }

    public Invitation setIncident(Incident incident) {
        this.mIncident = incident;
        return this;
    }

    public Endpoint getInvitingEndpoint() {
        return mInvitingEndpointId;
    }

    public Invitation setInvitingEndpoint(Endpoint invitingEndpointId) {
        this.mInvitingEndpointId = invitingEndpointId;
        return this;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.G_INVITATION;
    }

    /**
     * Requires the exact same runtime class and then compares incident first and endpoint second,
     * with null matching only null; it delegates to the equals methods of Incident and Endpoint.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Invitation that = (Invitation) o;

        if (mIncident != null ? !mIncident.equals(that.mIncident) : that.mIncident != null) return false;
        return mInvitingEndpointId != null ? mInvitingEndpointId.equals(that.mInvitingEndpointId) : that.mInvitingEndpointId == null;

    }

    /**
     * Gives incidentHash*31 + endpointHash, with 0 for null fields, which keeps it consistent with
     * equals.
     */
    @Override
    public int hashCode() {
        int result = mIncident != null ? mIncident.hashCode() : 0;
        result = 31 * result + (mInvitingEndpointId != null ? mInvitingEndpointId.hashCode() : 0);
        return result;
    }

    /**
     * Embeds the toString text of the incident and endpoint, with the endpoint's text wrapped in
     * quotes.
     */
    @Override
    public String toString() {
        return "Invitation{" +
                "Incident=" + mIncident +
                ", InvitingEndpointId='" + mInvitingEndpointId + '\'' +
                '}';
    }
}
