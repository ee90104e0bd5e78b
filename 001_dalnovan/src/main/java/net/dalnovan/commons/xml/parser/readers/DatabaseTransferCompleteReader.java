/*
 * Consumes a DatabaseTransferComplete element and returns a message with nothing read from the
 * XML. The opening and closing tags are verified, every child in between goes to Parser.skip, and
 * XML or I/O errors are rethrown as ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.DatabaseTransferComplete;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DatabaseTransferCompleteReader implements Reader {

	public Message read(XmlPullParser parser) throws ServiceException {

		DatabaseTransferComplete databaseTransferComplete = new DatabaseTransferComplete();

        try {
            parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.DatabaseTransferComplete.toString());

            // Each START_TAG that nextTag reports is handed to Parser.skip, and the loop stops at
            // the first END_TAG. Non-whitespace text between tags makes nextTag throw.
            while (parser.nextTag() != XmlPullParser.END_TAG) {
                Parser.skip(parser);
            }

            parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.DatabaseTransferComplete.toString());
            return databaseTransferComplete;
        } catch(XmlPullParserException e) {
            throw new ServiceException(e);
        } catch(IOException e) {
            throw new ServiceException(e);
        }
	}
}
