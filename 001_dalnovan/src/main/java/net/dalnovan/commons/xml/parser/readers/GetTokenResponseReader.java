/*
 * Turns a GetTokenResponse element into a message holding the Uri, Guid, Nonce and Token children
 * as text, skipping any other children. The parser must be on the response's start tag and must
 * close on its end tag. Both XML and I/O errors are folded into one ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.GetTokenResponse;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetTokenResponseReader implements Reader {

	@Override
	public Message read(final XmlPullParser parser) throws ServiceException {

        final GetTokenResponse msg = new GetTokenResponse();

        try {
            parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.GetTokenResponse.toString());

            // The final require confirms that the END_TAG ending this loop belongs to
            // GetTokenResponse and not to some child element.
            while (parser.nextTag() != XmlPullParser.END_TAG) {

                final String tag = parser.getName();

                if ("Uri".equalsIgnoreCase(tag)) {
                    msg.setUri(Parser.readText(parser));
                }
                else if ("Guid".equalsIgnoreCase(tag)) {
                	msg.setGuid(Parser.readText(parser));
                }
                else if ("Nonce".equalsIgnoreCase(tag)) {
                	msg.setNonce(Parser.readText(parser));
                }
                else if ("Token".equalsIgnoreCase(tag)) {
                	msg.setToken(Parser.readText(parser));
                }
                else {
					Parser.skip(parser);
                }
            }

            parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.GetTokenResponse.toString());
            return msg;

		} catch(final XmlPullParserException | IOException e) {
            throw new ServiceException(e);
		}
	}
}
