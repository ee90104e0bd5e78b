/*
 * Every message class here implements this to report which MessageType it is.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.xml.MessageType;

public interface Message {
    MessageType getMessageType();
}
