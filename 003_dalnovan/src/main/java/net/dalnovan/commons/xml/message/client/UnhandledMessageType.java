/*
 * Holds the name of a message type that has no handler and reports it as MessageType.UNHANDLED.
 */
package net.dalnovan.commons.xml.message.client;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;

public class UnhandledMessageType implements Message {

	final private String mName;
	
	public UnhandledMessageType(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.UNHANDLED;
	}
}
