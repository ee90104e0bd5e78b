/*
 * Parses a RejectInvitation element into its message, copying the EndpointId, IncidentNetId and
 * Reason children as text and skipping other children. The parser must be positioned on the start
 * tag and is checked to end on the matching end tag. XML and I/O failures are converted to
 * ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.RejectInvitation;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RejectInvitationReader implements Reader {

	public Message read(XmlPullParser parser) throws ServiceException {

		RejectInvitation rejectInvitation = new RejectInvitation();

        try {
            parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE,
                MessageType.RejectInvitation.toString());

            // Each pass handles one child. An END_TAG from nextTag ends the loop, while stray
            // non-whitespace text makes nextTag throw.
            while (parser.nextTag() != XmlPullParser.END_TAG) {
                String tag = parser.getName();
                // Matching is case-insensitive, so <reason> also fills the reason.
                if("EndpointId".equalsIgnoreCase(tag)) {
                    rejectInvitation.setEndpointId(Parser.readText(parser));
                } else if("IncidentNetId".equalsIgnoreCase(tag)) {
                    rejectInvitation.setIncidentNetId(Parser.readText(parser));
                } else if("Reason".equalsIgnoreCase(tag)) {
                    rejectInvitation.setReason(Parser.readText(parser));
                } else {
                    Parser.skip(parser);
                }
            }

            parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.RejectInvitation.toString());
            return rejectInvitation;
        } catch(XmlPullParserException e) {
            throw new ServiceException(e);
        } catch(IOException e) {
            throw new ServiceException(e);
        }
	}
}
