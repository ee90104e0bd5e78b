/*
 * Shares RemoveIncidentMember's fields. Only the XML root element name, the EpswMarshable marker,
 * the toString prefix and the message type set it apart from RemoveIncidentNetMember.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

/**
 * Asks the server to remove an endpoint from an incident net (remove member or leave). The
 * server may also send it when a member was removed.
 */
@JacksonXmlRootElement(localName = "RemoveMember")
public class RemoveMember extends RemoveIncidentMember implements Message, EpswMarshable {

    @Override
    public String toString() {
        return "RemoveMember{" + super.toString() + '}';
    }

    @Override
    public MessageType getMessageType() {
        // A fixed type constant, distinct from RemoveIncidentNetMember's.
        return MessageType.RemoveMember;
    }
}
