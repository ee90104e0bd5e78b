/*
 * Handler whose execute ignores the message; the factory returns it for types that need no
 * database work.
 */
package net.dalnovan.commons.dao.impl;

import net.dalnovan.commons.dao.MessageDao;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.message.Message;

public class PassThroughMessageDao implements MessageDao {

	@Override
	public void execute(Message message) throws ServiceException {
	}
}
