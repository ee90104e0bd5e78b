/*
 * Reads a Disconnect element, keeping only the text of its Cause child and skipping every other
 * child. The parser must start on the Disconnect start tag and finishes on its end tag.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Disconnect;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DisconnectReader implements Reader {

	public Message read(XmlPullParser parser) throws ServiceException {

		Disconnect disconnect = new Disconnect();

		try {
			parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.Disconnect.toString());

			while (parser.nextTag() != XmlPullParser.END_TAG) {
				String tag = parser.getName();
				// If Cause appears more than once, setCause is called once per occurrence, in
				// document order.
				if ("Cause".equalsIgnoreCase(tag)) {
					disconnect.setCause(Parser.readText(parser));
				} else {
					Parser.skip(parser);
				}
			}

			// Checks that the closing tag matches before the message is returned.
			parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.Disconnect.toString());
			return disconnect;
		} catch(XmlPullParserException e) {
			throw new ServiceException(e);
		} catch(IOException e) {
			throw new ServiceException(e);
		}
	}
}
