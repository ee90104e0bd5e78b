/*
 * Endpoint subclass sent as a PRODUCED_RemoveEndpoint message, built by copying a given endpoint.
 * Code that expects an Endpoint can use it directly.
 */
package net.dalnovan.commons.xml.message.client;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;

public class ProducedRemoveEndpoint extends Endpoint implements Message {
    /**
     * Copies fifteen properties getter-to-setter, the same list as ProducedUpdateEndpoint, so the
     * two should change together; unlisted Endpoint properties keep defaults. A null argument
     * throws NullPointerException.
     */
    public ProducedRemoveEndpoint(Endpoint endpoint) {
        this.setAgency(endpoint.getAgency());
        this.setDoNotDisturb(endpoint.getDoNotDisturb());
        this.setCapability(endpoint.getCapability());
        this.setCommunityNameList(endpoint.getCommunityNameList());
        this.setControllable(endpoint.getControllable());
        this.setEndpointId(endpoint.getEndpointId());
        this.setGroupId(endpoint.getGroupId());
        this.setGroupName(endpoint.getGroupName());
        this.setHierarchy(endpoint.getHierarchy());
        this.setIconIndex((endpoint.getIconIndex()));
        this.setLocation(endpoint.getLocation());
        this.setName(endpoint.getName());
        this.setSecured(endpoint.getSecured());
        this.setStatus(endpoint.getStatus());
        this.setType(endpoint.getType());
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.PRODUCED_RemoveEndpoint;
    }

    @Override
    public String toString() {
        return "ProducedRemoveEndpoint{" + super.toString() + "}";
    }
}
