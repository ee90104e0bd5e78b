/*
 * Adds nothing to RemoveIncidentMember but its own toString wrapper and message type, so it
 * carries the inherited fields unchanged.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.xml.MessageType;

/**
 * Tells the client that an endpoint was removed from an incident net, with the reason.
 */
public class RemoveIncidentNetMember extends RemoveIncidentMember implements Message {

    @Override
    public String toString() {
        return "RemoveIncidentNetMember{" + super.toString() + '}';
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.RemoveIncidentNetMember;
    }
}
