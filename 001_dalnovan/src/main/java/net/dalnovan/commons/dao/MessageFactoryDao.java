/*
 * Returns the MessageDao that handles a given message type.
 */
package net.dalnovan.commons.dao;

import net.dalnovan.commons.xml.MessageType;

public interface MessageFactoryDao {
    MessageDao createMessageDao(MessageType eventId);
}
