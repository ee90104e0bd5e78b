/*
 * File message that keeps the BaseFile fields unchanged, reports the FileShareRequest type, and
 * wraps the inherited toString text in its own class label.
 */
package net.dalnovan.commons.xml.message.client;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.BaseFile;

public class FileShareRequest extends BaseFile {
    @Override
    public MessageType getMessageType() {
        return MessageType.FileShareRequest;
    }

    @Override
    public String toString() {
        return "FileShareRequest{" + super.toString() + "}";
    }
}
