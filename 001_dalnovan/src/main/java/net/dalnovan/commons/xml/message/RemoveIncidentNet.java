/*
 * A Message that carries Incident data unchanged and adds only the MessageType.RemoveIncidentNet
 * tag.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.xml.MessageType;

public class RemoveIncidentNet extends Incident implements Message {

    private static final MessageType MESSAGE_TYPE = MessageType.RemoveIncidentNet;

    @Override
    public int hashCode() {
        // Adding the type constant's hash shifts the result away from that of a plain Incident
        // with the same fields.
        int result = super.hashCode();
        result += MESSAGE_TYPE.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // The class check runs only after Incident's equals returns true, and rejects a plain
        // Incident with equal fields.
        boolean result = super.equals(o);
        return result && o.getClass() == this.getClass();
    }

    @Override
    public String toString() {
        return "RemoveIncidentNet{" +
                super.toString() +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        return MESSAGE_TYPE;
    }
}
