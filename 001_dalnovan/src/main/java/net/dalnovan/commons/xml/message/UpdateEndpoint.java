/*
 * Reuses every field of Endpoint and tags the object as an UpdateEndpoint message, adding only
 * type-aware equality, hashing and a wrapped toString.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.xml.MessageType;

public class UpdateEndpoint extends Endpoint implements Message {

    private final static MessageType MESSAGE_TYPE = MessageType.UpdateEndpoint;

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result += MESSAGE_TYPE.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = super.equals(o);
        // The class test runs only after super.equals passes, so a plain Endpoint with the same
        // fields is not equal to this message.
        return result && o.getClass() == this.getClass();
    }

    @Override
    public String toString() {
        return "UpdateEndpoint{" +
                super.toString() +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        return MESSAGE_TYPE;
    }
}
