/*
 * Builds an UpdateIncidentNetMember message from the XML element of the same name. The reader
 * walks its child elements, matching each name without regard to case, and hands each value to the
 * Parser helpers before storing it on the message. Unknown children are skipped, so extra elements
 * do not stop the parse. XML and I/O errors are rethrown as ServiceException, and so is any
 * failure while parsing the Channel value.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;
import java.net.URLDecoder;

import net.dalnovan.commons.data.ChannelSelection;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.UpdateIncidentNetMember;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateIncidentNetMemberReader implements Reader {

	@Override
	public Message read(XmlPullParser parser) throws ServiceException {
		UpdateIncidentNetMember updateIncidentNetMember = new UpdateIncidentNetMember();

		try {
			// The parser must already be on the message's start tag in Parser.NAMESPACE. Otherwise
			// require throws, and the catch blocks below turn that into a ServiceException.
			parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.UpdateIncidentNetMember.toString());
			// nextTag stops only on start or end tags, so the loop ends at this message's closing
			// tag. It relies on each branch leaving the parser at the end of the child it handled.
			// A repeated child calls its setter again.
			while (parser.nextTag() != XmlPullParser.END_TAG) {
				String name = parser.getName();

				if ("IncidentNetId".equalsIgnoreCase(name)) {
					updateIncidentNetMember.setIncidentNetId(Parser.readText(parser));
				} else if ("endpointId".equalsIgnoreCase(name)) {
					updateIncidentNetMember.setEndpointId(Parser.readText(parser));
				} else if ("type".equalsIgnoreCase(name)) {
					// The type and status texts are mapped to enum constants by the enums' own
					// getValue lookups, not by valueOf.
					updateIncidentNetMember.setType(Endpoint.Type.getValue(Parser.readText(parser)));
				} else if ("agency".equalsIgnoreCase(name)) {
					updateIncidentNetMember.setAgency(Parser.readText(parser));
				} else if ("name".equalsIgnoreCase(name)) {
					updateIncidentNetMember.setName(Parser.readText(parser));
				} else if ("iconIndex".equalsIgnoreCase(name)) {
					updateIncidentNetMember.setIconIndex(Parser.readText(parser));
				} else if ("secured".equalsIgnoreCase(name)) {
					updateIncidentNetMember.setSecured(Parser.readText(parser));
				} else if ("Controllable".equalsIgnoreCase(name)) {
					updateIncidentNetMember.setControllable(Parser.readText(parser));
				} else if ("Capability".equalsIgnoreCase(name)) {
					updateIncidentNetMember.setCapability(Parser.readText(parser));
				} else if ("CallSign".equalsIgnoreCase(name)) {
					updateIncidentNetMember.setCallsign(Parser.readText(parser));
				} else if ("DevCntrl".equalsIgnoreCase(name)) {
					// DevCntrl and Attributes carry nested content, so they use dedicated Parser
					// readers instead of readText.
					updateIncidentNetMember.setDevCntrl(Parser.readDevCntrl(parser));
				} else if ("Status".equalsIgnoreCase(name)) {
					updateIncidentNetMember.setStatus(IncidentMember.Status.getValue(Parser.readText(parser)));
				} else if ("UsesConduit".equalsIgnoreCase(name)) {
					updateIncidentNetMember.setUsesConduit(Parser.readText(parser));
				} else if ("Channel".equalsIgnoreCase(name)) {
					String channel = Parser.readText(parser);
					try {
						// Channel text has the form id:encodedName. For example, "7:Fire%20Ops"
						// gives id "7" and name "Fire Ops". Only the first two pieces are used, so
						// "7:a:b" keeps name "a". A value with no colon, or with nothing after it
						// such as "7:", has no second piece. That raises an index exception, which
						// ends up in the catch below.
						String[] channelIdAndName = channel.split(":");
						ChannelSelection channelSelection = new ChannelSelection(channelIdAndName[0],
								URLDecoder.decode(channelIdAndName[1], "UTF-8"));
						updateIncidentNetMember.setChannel(channelSelection);
					} catch (Exception e) {
						// Any failure here, including a null text, becomes a ServiceException
						// whose message includes the raw channel text.
						throw new ServiceException("Failed to parse channel in UpdateIncidentNetMemberReader: " + channel, e.getCause());
					}
				} else if ("Location".equalsIgnoreCase(name)) {
					updateIncidentNetMember.setLocation(Parser.readText(parser));
				} else if ("Attributes".equalsIgnoreCase(name)) {
					Parser.readAttributeSet(updateIncidentNetMember, parser);
				} else {
					Parser.skip(parser);
				}
			}
			// Confirms the loop stopped on this message's own end tag and not on some other
			// element's.
			parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.UpdateIncidentNetMember.toString());

		} catch (XmlPullParserException e) {
			throw new ServiceException(e);
		} catch (IOException e) {
			throw new ServiceException(e);
		}

		return updateIncidentNetMember;
	}

}
