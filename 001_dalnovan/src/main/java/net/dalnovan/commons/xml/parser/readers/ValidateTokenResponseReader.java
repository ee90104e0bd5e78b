package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.ValidateTokenResponse;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a ValidateTokenResponse from its XML element, reading Uri, Guid, Nonce and Status and
 * skipping any other child. Any XML, I/O or enum-lookup error is rethrown as a ServiceException.
 */
public class ValidateTokenResponseReader implements Reader {

	@Override
	public Message read(XmlPullParser parser) throws ServiceException {
		ValidateTokenResponse msg = new ValidateTokenResponse();
		try {
			parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.ValidateTokenResponse.toString());
			while (parser.nextTag() != XmlPullParser.END_TAG) {
				String name = parser.getName();

				if ("Uri".equalsIgnoreCase(name)) {
					msg.setUri(Parser.readText(parser));
				} else if ("Guid".equalsIgnoreCase(name)) {
					msg.setGuid(Parser.readText(parser));
				} else if ("Nonce".equalsIgnoreCase(name)) {
					msg.setNonce(Parser.readText(parser));
				} else if ("Status".equalsIgnoreCase(name)) {
					// valueOf needs the exact, case-sensitive constant name. Unlike the element
					// names, "ok" would not match a constant OK, and any unknown text throws
					// IllegalArgumentException.
					msg.setStatus(ValidateTokenResponse.Status.valueOf(Parser.readText(parser)));
				} else {
					Parser.skip(parser);
				}
			}
			parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.ValidateTokenResponse.toString());
		} catch (XmlPullParserException | IOException | IllegalArgumentException e) {
			throw new ServiceException(e);
		}
		return msg;
	}

}
