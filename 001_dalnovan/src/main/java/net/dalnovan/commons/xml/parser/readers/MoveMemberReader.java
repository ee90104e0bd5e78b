/*
 * Builds a MoveMember message from XML by reading the EndpointId, SourceIncidentNetId and
 * DestinationIncidentNetId children as text and skipping unrecognised children. Tag checks at both
 * ends bracket the element, and parse or I/O errors become ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.MoveMember;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MoveMemberReader implements Reader {

	public Message read(XmlPullParser parser) throws ServiceException {

		MoveMember moveMember = new MoveMember();

        try {
            parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.MoveMember.toString());

            while (parser.nextTag() != XmlPullParser.END_TAG) {
                String tag = parser.getName();
                // The XML names end in IncidentNetId, but the values go to setDestinationIncident
                // and setSourceIncident. Anyone renaming either side must keep this mapping
                // intact.
                if("DestinationIncidentNetId".equalsIgnoreCase(tag)) {
                    moveMember.setDestinationIncident(Parser.readText(parser));
                } else if("EndpointId".equalsIgnoreCase(tag)) {
                    moveMember.setEndpointId(Parser.readText(parser));
                } else if("SourceIncidentNetId".equalsIgnoreCase(tag)) {
                    moveMember.setSourceIncident(Parser.readText(parser));
                } else {
                    Parser.skip(parser);
                }
            }

            parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.MoveMember.toString());
            return moveMember;
        } catch(XmlPullParserException e) {
            throw new ServiceException(e);
        } catch(IOException e) {
            throw new ServiceException(e);
        }
	}
}
