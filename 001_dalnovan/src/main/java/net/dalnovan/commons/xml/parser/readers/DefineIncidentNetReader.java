/*
 * Reads a DefineIncidentNet element into its message object. Both the opening and the closing tag
 * are checked against the name the message reports through getMessageType. Known children are
 * copied in as text, with two exceptions: IncidentNetName is URL-decoded first, and Conduit is
 * parsed by Parser.readConduit and appended, so several conduits accumulate. Unknown children are
 * skipped.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;
import java.net.URLDecoder;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.message.DefineIncidentNet;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DefineIncidentNetReader implements Reader {

	public Message read(XmlPullParser parser) throws ServiceException {

		DefineIncidentNet defineIncidentNet = new DefineIncidentNet();

        try {
            parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, defineIncidentNet.getMessageType().toString());

            // Children are visited in document order, and nextTag ends the loop at the first
            // END_TAG it reports.
            while (parser.nextTag() != XmlPullParser.END_TAG) {
                String tag = parser.getName();
                if("IncidentNetId".equalsIgnoreCase(tag)) {
                    defineIncidentNet.setIncidentNetId(Parser.readText(parser));
                } else if("Agency".equalsIgnoreCase(tag)) {
                    defineIncidentNet.setAgency(Parser.readText(parser));
                } else if("EndpointName".equalsIgnoreCase(tag)) {
                    defineIncidentNet.setEndpointName(Parser.readText(parser));
                } else if("IncidentNetName".equalsIgnoreCase(tag)) {
                    // URLDecoder turns percent escapes and plus signs back into characters, so
                    // Fire%20Net+A becomes Fire Net A. The UnsupportedEncodingException it
                    // declares is an IOException and lands in the catch below.
                    String text = URLDecoder.decode(Parser.readText(parser), "UTF-8");;
                    defineIncidentNet.setIncidentNetName(text);
                } else if("Secure".equalsIgnoreCase(tag)) {
                    defineIncidentNet.setSecure(Parser.readText(parser));
                } else if("Location".equalsIgnoreCase(tag)) {
                    defineIncidentNet.setLocation(Parser.readText(parser));
                } else if("Conduit".equalsIgnoreCase(tag)) {
                    defineIncidentNet.addConduit(Parser.readConduit(parser));
                } else if("Member".equalsIgnoreCase(tag)) {
                    defineIncidentNet.setMember(Parser.readText(parser));
                } else if("Talkgroup".equalsIgnoreCase(tag)) {
                    // The Talkgroup text goes to setIsTalkgroup unchanged, because no conversion
                    // happens in this reader.
                    defineIncidentNet.setIsTalkgroup(Parser.readText(parser));
                } else {
                    Parser.skip(parser);
                }
            }

            parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, defineIncidentNet.getMessageType().toString());
            return defineIncidentNet;
        } catch(XmlPullParserException e) {
            throw new ServiceException(e);
        } catch(IOException e) {
            throw new ServiceException(e);
        }
	}
}
