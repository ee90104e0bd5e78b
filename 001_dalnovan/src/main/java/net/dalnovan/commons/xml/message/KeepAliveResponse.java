/*
 * Field-less XML element KeepAliveResponse whose one method reports MessageType.KeepAliveResponse
 * so it can be dispatched as a Message.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

import org.simpleframework.xml.Root;

@Root(name = "KeepAliveResponse")
public class KeepAliveResponse implements Message, EpswMarshable {

    @Override
    public MessageType getMessageType() {
        return MessageType.KeepAliveResponse;
    }
}
