/*
 * Requests a global conduit. It adds no fields to Conduit and inherits its data, equals and
 * hashCode, overriding only toString, which prints the inherited name, type and flow, and
 * reporting a fixed message type.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

@JacksonXmlRootElement(localName = "CreateGlobalConduit")
public class CreateGlobalConduit extends Conduit implements Message, EpswMarshable {
    @Override
    public String toString() {
        return "CreateGlobalConduit{" +
                "name='" + getName() + '\'' +
                ", type='" + getType() + '\'' +
                ", flow='" + getFlow() + '\'' +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.CreateGlobalConduit;
    }
}
