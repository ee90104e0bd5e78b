/*
 * File message that keeps the BaseFile fields unchanged, reports the FileUnavailableNotification
 * type, and wraps the inherited text in its label; it also names Message directly.
 */
package net.dalnovan.commons.xml.message.client;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.BaseFile;
import net.dalnovan.commons.xml.message.Message;

public class FileUnavailableNotification extends BaseFile implements Message {
    @Override
    public MessageType getMessageType() {
        return MessageType.FileUnavailableNotification;
    }

    @Override
    public String toString() {
        return "FileUnavailableNotification{" + super.toString() + "}";
    }
}
