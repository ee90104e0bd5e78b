/*
 * File message that keeps the BaseFile fields unchanged and reports the FileShareResponse type;
 * unlike its siblings, it carries a Simple XML Element annotation named FileShareResponse.
 */
package net.dalnovan.commons.xml.message.client;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.BaseFile;

import org.simpleframework.xml.Element;

@Element(name="FileShareResponse")
public class FileShareResponse extends BaseFile {
    @Override
    public MessageType getMessageType() {
        return MessageType.FileShareResponse;
    }

    @Override
    public String toString() {
        return "FileShareResponse{" + super.toString() + "}";
    }
}
