/*
 * A Message that carries Endpoint data unchanged and adds only the MessageType.RemoveEndpoint tag.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.xml.MessageType;

public class RemoveEndpoint extends Endpoint implements Message {

    private static final MessageType MESSAGE_TYPE = MessageType.RemoveEndpoint;

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Adding the type constant's hash shifts the result away from that of a plain Endpoint
        // with the same fields.
        result += MESSAGE_TYPE.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = super.equals(o);
        // The class check runs only after Endpoint's equals returns true, and rejects a plain
        // Endpoint with equal fields.
        return result && o.getClass() == this.getClass();
    }

    @Override
    public String toString() {
        return "RemoveEndpoint{" +
                super.toString() +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        return MESSAGE_TYPE;
    }
}
