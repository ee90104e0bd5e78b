/*
 * Parses a DeleteIncidentNetConduit element, copying the IncidentNetId and Name children onto the
 * message as text and skipping anything else. On entry the parser must be on the message's start
 * tag, and on success it is left on the end tag. XML or I/O errors become ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.DeleteIncidentNetConduit;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeleteIncidentNetConduitReader implements Reader {

	public Message read(XmlPullParser parser) throws ServiceException {

		DeleteIncidentNetConduit deleteIncidentNetConduit = new DeleteIncidentNetConduit();

        try {
            parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.DeleteIncidentNetConduit.toString());

            while (parser.nextTag() != XmlPullParser.END_TAG) {
                String tag = parser.getName();
                // Names are compared ignoring case. When a child is absent, its setter is never
                // called, so that field stays as the new object had it.
                if("IncidentNetId".equalsIgnoreCase(tag)) {
                    deleteIncidentNetConduit.setIncidentNetId(Parser.readText(parser));
                } else if("Name".equalsIgnoreCase(tag)) {
                    deleteIncidentNetConduit.setName(Parser.readText(parser));
                } else {
                    Parser.skip(parser);
                }
            }

            parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.DeleteIncidentNetConduit.toString());
            return deleteIncidentNetConduit;
        } catch(XmlPullParserException e) {
            throw new ServiceException(e);
        } catch(IOException e) {
            throw new ServiceException(e);
        }
	}
}
