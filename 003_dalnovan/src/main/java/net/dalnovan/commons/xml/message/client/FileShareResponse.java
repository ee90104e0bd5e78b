/*
 * Declares the FileShareResponse XML message, serialized under that root element name, which keeps
 * the fields of BaseFile and reports MessageType.FileShareResponse as its type.
 */
package net.dalnovan.commons.xml.message.client;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.BaseFile;

@JacksonXmlRootElement(localName = "FileShareResponse")
public class FileShareResponse extends BaseFile {
	@Override
	public MessageType getMessageType() {
		return MessageType.FileShareResponse;
	}

	@Override
	public String toString() {
		return "FileShareResponse{" +
				super.toString() +
				'}';
	}
}
