/*
 * Presents Incident data as a DefineIncidentNet message. It adds no fields and declares no XML
 * root of its own.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.xml.MessageType;

public class DefineIncidentNet extends Incident implements Message
{
    private final static MessageType MESSAGE_TYPE = MessageType.DefineIncidentNet;

    @Override
    public int hashCode()
    {
        // Adds the type constant's hash to Incident's. The constant is shared, so equal instances
        // keep equal hashes.
        int result = super.hashCode();
        result += MESSAGE_TYPE.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o)
    {
        // The exact-class test runs only after Incident.equals agrees, so a CreateIncidentNet with
        // identical data is never equal.
        boolean result = super.equals(o);
        return result && o.getClass() == getClass();
    }

    @Override
    public String toString()
    {
        return "DefineIncidentNet{" + super.toString() + '}';
    }

    @Override
    public MessageType getMessageType()
    {
        return MESSAGE_TYPE;
    }

}
