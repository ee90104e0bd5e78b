/*
 * Message of type PRODUCED_TextMessage that wraps one TextMessage. The value is fixed at
 * construction and has no setter.
 */
package net.dalnovan.commons.xml.message.client;

import net.dalnovan.commons.data.TextMessage;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;

public class ProducedTextMessage implements Message {

    private TextMessage mTextMessage;

    /**
     * Accepts null; toString handles that case, but callers of getTextMessage then receive null.
     */
    public ProducedTextMessage(TextMessage textMessage) {
        mTextMessage = textMessage;
    }

    public TextMessage getTextMessage() {
        return mTextMessage;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.PRODUCED_TextMessage;
    }

    /**
     * Prints empty braces for a null message instead of calling toString on null.
     */
    @Override
    public String toString() {
        if (mTextMessage == null) {
            return "ProducedTextMessage{}";
        } else {
            return "ProducedTextMessage{" + mTextMessage.toString() + "}";
        }
    }
}
