/*
 * Data-free marker message whose only behavior is reporting the PRODUCED_ClientReconnected message
 * type.
 */
package net.dalnovan.commons.xml.message.client;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;

public class ClientReconnected implements Message {
    @Override
    public MessageType getMessageType() {
        return MessageType.PRODUCED_ClientReconnected;
    }
}
