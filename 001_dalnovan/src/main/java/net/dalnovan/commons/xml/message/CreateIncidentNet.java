/*
 * Presents Incident data as a CreateIncidentNet message with its own XML root name, adding no
 * fields.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

import org.simpleframework.xml.Root;

@Root(name = "CreateIncidentNet")
public class CreateIncidentNet extends Incident implements Message, EpswMarshable
{
    private final static MessageType MESSAGE_TYPE = MessageType.CreateIncidentNet;

    @Override
    public int hashCode()
    {
        // Adds the type constant's hash to Incident's. Equal instances share that constant, so
        // they still hash alike.
        int result = super.hashCode();
        result += MESSAGE_TYPE.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o)
    {
        // The class test runs only after Incident.equals returns true. A plain Incident or another
        // subclass holding the same data is therefore never equal to this.
        boolean result = super.equals(o);
        return result && o.getClass() == getClass();
    }

    @Override
    public String toString()
    {
        return "CreateIncidentNet{" + super.toString() + '}';
    }

    @Override
    public MessageType getMessageType()
    {
        return MESSAGE_TYPE;
    }
}
