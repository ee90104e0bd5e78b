/*
 * Contract that each message reader implements: parse the current XML element into a Message, or
 * throw ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.message.Message;

import org.xmlpull.v1.XmlPullParser;

public interface Reader {

	Message read(XmlPullParser parser) throws ServiceException;
}
