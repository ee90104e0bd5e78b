/*
 * Acts on one message; failures surface as a ServiceException.
 */
package net.dalnovan.commons.dao;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.message.Message;

public interface MessageDao {
    void execute(Message msg) throws ServiceException;
}
