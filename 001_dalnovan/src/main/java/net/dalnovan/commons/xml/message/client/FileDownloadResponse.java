/*
 * File message that keeps the BaseFile fields unchanged, reports the FileDownloadResponse type,
 * and wraps the inherited toString text in its own class label.
 */
package net.dalnovan.commons.xml.message.client;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.BaseFile;

public class FileDownloadResponse extends BaseFile {
    @Override
    public MessageType getMessageType() {
        return MessageType.FileDownloadResponse;
    }

    @Override
    public String toString() {
        return "FileDownloadResponse{" + super.toString() + "}";
    }
}
