/*
 * Field-less XML element KeepAliveRequest whose one method reports MessageType.KeepAliveRequest so
 * it can be dispatched as a Message.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

import org.simpleframework.xml.Root;

@Root(name = "KeepAliveRequest")
public class KeepAliveRequest implements Message, EpswMarshable {

    @Override
    public MessageType getMessageType() {
        return MessageType.KeepAliveRequest;
    }
}
