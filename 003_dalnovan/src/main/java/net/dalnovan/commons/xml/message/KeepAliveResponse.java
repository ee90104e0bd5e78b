/*
 * An empty message written as a bare KeepAliveResponse XML element. It carries no fields and is
 * identified only by the MessageType it returns.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

@JacksonXmlRootElement(localName = "KeepAliveResponse")
public class KeepAliveResponse implements Message, EpswMarshable {
    @Override
    public MessageType getMessageType() {
        return MessageType.KeepAliveResponse;
    }
}
