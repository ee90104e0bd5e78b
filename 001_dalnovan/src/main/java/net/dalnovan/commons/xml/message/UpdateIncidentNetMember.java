/*
 * Reuses every field of IncidentMember and labels the object as an UpdateIncidentNetMember
 * message, changing only equality, hashing and toString to account for the message type.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.xml.MessageType;

public class UpdateIncidentNetMember extends IncidentMember implements Message {

    private final static MessageType MESSAGE_TYPE = MessageType.UpdateIncidentNetMember;

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Adding the enum's hash moves the value away from the parent's. Enum.hashCode is
        // identity-based, so this sum can differ between JVM runs.
        result += MESSAGE_TYPE.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = super.equals(o);
        return result && o.getClass() == this.getClass();
    }

    @Override
    public String toString() {
        return "UpdateIncidentNetMember{" +
                super.toString() +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        return MESSAGE_TYPE;
    }
}
