/*
 * Builds an empty DatabaseTransferBegin message from the pull parser, which must be sitting on the
 * message's start tag. Every child element is skipped, and parsing ends on the matching end tag.
 * XML and I/O failures both surface as ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.DatabaseTransferBegin;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DatabaseTransferBeginReader implements Reader {

	public Message read(XmlPullParser parser) throws ServiceException {

		DatabaseTransferBegin databaseTransferBegin = new DatabaseTransferBegin();

        try {
            // Fails unless the current event is the DatabaseTransferBegin start tag in
            // Parser.NAMESPACE, so the caller must already have advanced the parser onto it.
            parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.DatabaseTransferBegin.toString());

            while (parser.nextTag() != XmlPullParser.END_TAG) {
                Parser.skip(parser);
            }

            parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.DatabaseTransferBegin.toString());
            return databaseTransferBegin;
        } catch(XmlPullParserException e) {
            throw new ServiceException(e);
        } catch(IOException e) {
            throw new ServiceException(e);
        }
	}
}
