/*
 * Populates a DefineEndpoint message from its XML element. After checking the opening tag, it
 * walks the direct children, routes each recognised name to a setter and hands unknown ones to
 * Parser.skip. Most values are passed through as text from Parser.readText. Type and Status are
 * mapped through the Endpoint enum helpers, Hierarchy goes through Parser.readHierarchy, and
 * Attributes are written straight onto the message by Parser.readAttributeSet. Parsing failures
 * are rethrown as ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.DefineEndpoint;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DefineEndpointReader implements Reader {

	public Message read(XmlPullParser parser) throws ServiceException {

		DefineEndpoint defineEndpoint = new DefineEndpoint();

        try {
            parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.DefineEndpoint.toString());

            // Tag names are matched ignoring case, so <agency> and <AGENCY> both set the agency. A
            // repeated element calls its setter again.
            while (parser.nextTag() != XmlPullParser.END_TAG) {
                String tag = parser.getName();
                if ("EndpointId".equalsIgnoreCase(tag)) {
                    defineEndpoint.setEndpointId(Parser.readText(parser));
                } else if ("Type".equalsIgnoreCase(tag)) {
                    // The text is converted by Endpoint.Type.getValue before being stored, unlike
                    // the plain string fields around it.
                    defineEndpoint.setType(Endpoint.Type.getValue(Parser.readText(parser)));
                } else if ("Agency".equalsIgnoreCase(tag)) {
                    defineEndpoint.setAgency(Parser.readText(parser));
                } else if ("Name".equalsIgnoreCase(tag)) {
                    defineEndpoint.setName(Parser.readText(parser));
                } else if ("Status".equalsIgnoreCase(tag)) {
                    defineEndpoint.setStatus(Endpoint.Status.getValue(Parser.readText(parser)));
                } else if ("IconIndex".equalsIgnoreCase(tag)) {
                    defineEndpoint.setIconIndex(Parser.readText(parser));
                } else if ("Secured".equalsIgnoreCase(tag)) {
                    defineEndpoint.setSecured(Parser.readText(parser));
                } else if ("Controllable".equalsIgnoreCase(tag)) {
                    defineEndpoint.setControllable(Parser.readText(parser));
                } else if ("Capability".equalsIgnoreCase(tag)) {
                    defineEndpoint.setCapability(Parser.readText(parser));
                } else if ("GroupId".equalsIgnoreCase(tag)) {
                    defineEndpoint.setGroupId(Parser.readText(parser));
                } else if ("GroupName".equalsIgnoreCase(tag)) {
                    defineEndpoint.setGroupName(Parser.readText(parser));
                } else if ("Location".equalsIgnoreCase(tag)) {
                    defineEndpoint.setLocation(Parser.readText(parser));
                } else if ("CommunityNameList".equalsIgnoreCase(tag)) {
                    defineEndpoint.setCommunityNameList(Parser.readText(parser));
                } else if ("Hierarchy".equalsIgnoreCase(tag)) {
                    defineEndpoint.setHierarchy(Parser.readHierarchy(parser));
                } else if ("Attributes".equals(tag)) {
                    // readAttributeSet receives the message itself instead of returning a value
                    // for a setter.
                    Parser.readAttributeSet(defineEndpoint, parser);
                } else {
                    Parser.skip(parser);
                }
            }

            // Confirms that the loop ended on this message's own end tag before the populated
            // object is returned.
            parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.DefineEndpoint.toString());
            return defineEndpoint;
        } catch(XmlPullParserException e) {
            throw new ServiceException(e);
        } catch(IOException e) {
            throw new ServiceException(e);
        }
	}
}
