/*
 * Reads an InviteMember element into its message. The EndpointId, IncidentNetId,
 * InvitingEndpointId and Destination children are copied as text, other children are skipped, and
 * the element must open and close with the InviteMember tag in the parser's namespace. Any
 * XmlPullParserException or IOException is rethrown as ServiceException, so callers handle one
 * failure type.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.InviteMember;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InviteMemberReader implements Reader {

	public Message read(XmlPullParser parser) throws ServiceException {

		InviteMember inviteMember = new InviteMember();

        try {
            parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE,
                MessageType.InviteMember.toString());

            while (parser.nextTag() != XmlPullParser.END_TAG) {
                String tag = parser.getName();
                // Matching ignores case, and the children may come in any order. A missing element
                // simply leaves its setter uncalled.
                if("EndpointId".equalsIgnoreCase(tag)) {
                    inviteMember.setEndpointId(Parser.readText(parser));
                } else if("IncidentNetId".equalsIgnoreCase(tag)) {
                    inviteMember.setIncidentNetId(Parser.readText(parser));
                } else if("InvitingEndpointId".equalsIgnoreCase(tag)) {
                    inviteMember.setInvitingEndpointId(Parser.readText(parser));
                } else if("Destination".equalsIgnoreCase(tag)) {
                    inviteMember.setDestination(Parser.readText(parser));
                } else {
                    Parser.skip(parser);
                }
            }

            // Reached only once nextTag reports an END_TAG. A mismatched name here throws, and the
            // caller receives a ServiceException.
            parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.InviteMember.toString());
            return inviteMember;
        } catch(XmlPullParserException e) {
            throw new ServiceException(e);
        } catch(IOException e) {
            throw new ServiceException(e);
        }
	}
}
