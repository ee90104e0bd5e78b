/*
 * Consumes a KeepAliveRequest element and returns an empty KeepAliveRequest message. No child is
 * read into the message, so any children are skipped. The parser must start on the element's start
 * tag.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.KeepAliveRequest;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KeepAliveRequestReader implements Reader {

	public Message read(XmlPullParser parser) throws ServiceException {

		KeepAliveRequest keepAliveRequest = new KeepAliveRequest();

        try {
            parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.KeepAliveRequest.toString());

            // Because unexpected children are skipped rather than rejected, the request still
            // parses when extra elements are present.
            while (parser.nextTag() != XmlPullParser.END_TAG) {
                Parser.skip(parser);
            }

            parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.KeepAliveRequest.toString());
            return keepAliveRequest;
        } catch(XmlPullParserException e) {
            throw new ServiceException(e);
        } catch(IOException e) {
            throw new ServiceException(e);
        }
	}
}
