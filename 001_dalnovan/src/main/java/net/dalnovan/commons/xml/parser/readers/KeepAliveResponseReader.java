/*
 * Reads a KeepAliveResponse element as a marker only. The start and end tags are verified, and
 * every child in between is passed to Parser.skip, so the returned message has nothing set from
 * the XML.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.KeepAliveResponse;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KeepAliveResponseReader implements Reader {

	public Message read(XmlPullParser parser) throws ServiceException {

		KeepAliveResponse keepAliveResponse = new KeepAliveResponse();

        try {
            parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.KeepAliveResponse.toString());

            while (parser.nextTag() != XmlPullParser.END_TAG) {
                Parser.skip(parser);
            }

            // If the loop stops on an end tag with a different name, require throws, and the
            // caller gets a ServiceException instead of a message.
            parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.KeepAliveResponse.toString());
            return keepAliveResponse;
        } catch(XmlPullParserException e) {
            throw new ServiceException(e);
        } catch(IOException e) {
            throw new ServiceException(e);
        }
	}
}
