/*
 * File message that keeps the BaseFile fields unchanged, reports the FileCancelDownloadResponse
 * type, and wraps the inherited toString text in its own class label.
 */
package net.dalnovan.commons.xml.message.client;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.BaseFile;

public class FileCancelDownloadResponse extends BaseFile {
    @Override
    public MessageType getMessageType() {
        return MessageType.FileCancelDownloadResponse;
    }

    @Override
    public String toString() {
        return "FileCancelDownloadResponse{" + super.toString() + "}";
    }
}
