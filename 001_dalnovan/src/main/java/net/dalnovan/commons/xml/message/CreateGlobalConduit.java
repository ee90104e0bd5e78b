/*
 * Presents a Conduit as a CreateGlobalConduit message under its own XML root. It adds no fields
 * and takes name, type and flow from Conduit.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

import org.simpleframework.xml.Root;

@Root(name = "CreateGlobalConduit")
public class CreateGlobalConduit extends Conduit implements Message, EpswMarshable
{
    @Override
    public String toString()
    {
        return "CreateGlobalConduit{" + "name='" + getName() + '\'' + ", type='"
                + getType() + '\'' + ", flow='" + getFlow() + '\'' + '}';
    }

    @Override
    public MessageType getMessageType()
    {
        return MessageType.CreateGlobalConduit;
    }
}
