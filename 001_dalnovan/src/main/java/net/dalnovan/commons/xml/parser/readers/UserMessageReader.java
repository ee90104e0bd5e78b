/*
 * Builds a UserMessage from its XML element by reading the child elements in any order and
 * matching their names without regard to case. Title and Text are URL-decoded as UTF-8, while the
 * other fields keep their raw text. Unknown children are skipped, and XML or I/O errors are
 * rethrown as ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;
import java.net.URLDecoder;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.UserMessage;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserMessageReader implements Reader {

	@Override
	public Message read(XmlPullParser parser) throws ServiceException {
		UserMessage userMessage = new UserMessage();
		try {
			parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.UserMessage.toString());
			// The loop ends at the UserMessage end tag. Each child is read fully before the next
			// nextTag call.
			while (parser.nextTag() != XmlPullParser.END_TAG) {
				String name = parser.getName();

				if ("Type".equalsIgnoreCase(name)) {
					userMessage.setType(Parser.readText(parser));
				} else if ("RequestId".equalsIgnoreCase(name)) {
					userMessage.setRequestId(Parser.readText(parser));
				} else if ("Title".equalsIgnoreCase(name)) {
					// URLDecoder turns '+' into a space and %XX sequences into UTF-8 bytes, so
					// "Hello+World%21" becomes "Hello World!".
					userMessage.setTitle(URLDecoder.decode(Parser.readText(parser),"UTF-8"));
				} else if ("KeepOnTop".equalsIgnoreCase(name)) {
					userMessage.setKeepOnTop(Parser.readText(parser));
				} else if ("Text".equalsIgnoreCase(name)) {
					userMessage.setText(URLDecoder.decode(Parser.readText(parser),"UTF-8"));
				} else if ("Buttons".equalsIgnoreCase(name)) {
					// The Buttons element is stored as a single raw string, undecoded, through
					// setButtonLabel.
					userMessage.setButtonLabel(Parser.readText(parser));
				} else {
					Parser.skip(parser);
				}
			}
			parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.UserMessage.toString());
		} catch (XmlPullParserException e) {
			throw new ServiceException(e);
		} catch (IOException e) {
			throw new ServiceException(e);
		}
		return userMessage;
	}
}
