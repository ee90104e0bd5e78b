/*
 * Presents Endpoint data as a DefineEndpoint message without adding fields. It carries no Simple
 * XML annotations of its own.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.xml.MessageType;

public class DefineEndpoint extends Endpoint implements Message
{
    private final static MessageType MESSAGE_TYPE = MessageType.DefineEndpoint;

    @Override
    public int hashCode()
    {
        // Adds the shared type constant's hash to Endpoint's, so equal instances still hash alike.
        int result = super.hashCode();
        result += MESSAGE_TYPE.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o)
    {
        // The class test applies only after Endpoint.equals agrees, which keeps a bare Endpoint
        // with the same data unequal.
        boolean result = super.equals(o);
        return result && o.getClass() == getClass();
    }

    @Override
    public String toString()
    {
        return "DefineEndpoint{" + super.toString() + '}';
    }

    @Override
    public MessageType getMessageType()
    {
        return MESSAGE_TYPE;
    }
}
