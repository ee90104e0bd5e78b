/*
 * Reads a DefineIncidentNet element into a DefineIncidentNet message. It checks the start tag,
 * then dispatches each child by tag name, ignoring case, to a setter or a Parser helper, and skips
 * unknown children. Finally it checks the matching end tag. The incident net name is URL-decoded,
 * and conduits are read as nested structures, not text. Parser and I/O errors are wrapped in
 * ServiceException.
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

    @Override
    public Message read(XmlPullParser parser) throws ServiceException {

        DefineIncidentNet defineIncidentNet = new DefineIncidentNet();

        try {

            // The expected tag name comes from the new message's own getMessageType() rather than
            // from a MessageType constant.
            parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, defineIncidentNet.getMessageType().toString());

            while (parser.nextTag() != XmlPullParser.END_TAG) {
                String name = parser.getName();
                if ("IncidentNetId".equalsIgnoreCase(name)) {
                    defineIncidentNet.setIncidentNetId(Parser.readText(parser));
                } else if ("Agency".equalsIgnoreCase(name)) {
                    defineIncidentNet.setAgency(Parser.readText(parser));
                } else if ("EndpointName".equalsIgnoreCase(name)) {
                    defineIncidentNet.setEndpointName(Parser.readText(parser));
                } else if ("IncidentNetName".equalsIgnoreCase(name)) {
                    // The name arrives URL-encoded, so "Fire+Net%201" becomes "Fire Net 1".
                    // UnsupportedEncodingException is an IOException, so it ends in the
                    // ServiceException branch below.
                    defineIncidentNet.setIncidentNetName(URLDecoder.decode(Parser.readText(parser), "UTF-8"));
                } else if ("Secure".equalsIgnoreCase(name)) {
                    defineIncidentNet.setSecure(Parser.readText(parser));
                } else if ("Location".equalsIgnoreCase(name)) {
                    defineIncidentNet.setLocation(Parser.readText(parser));
                } else if ("Conduit".equalsIgnoreCase(name)) {
                    // Parser.readConduit reads a structured child. It is called once for each
                    // Conduit element, and each result goes to addConduit.
                    defineIncidentNet.addConduit(Parser.readConduit(parser));
                } else if ("Member".equalsIgnoreCase(name)) {
                    defineIncidentNet.setMember(Parser.readText(parser));
                } else if ("Talkgroup".equalsIgnoreCase(name)) {
                    defineIncidentNet.setIsTalkgroup(Parser.readText(parser));
                } else if ("AutoMap".equalsIgnoreCase(name)) {
                    // The text is trimmed before parseBoolean, so " true " counts as true and any
                    // other word counts as false.
                    defineIncidentNet.setAutoMap(Boolean.parseBoolean(Parser.readText(parser).trim()));
                } else {
                    Parser.skip(parser);
                }
            }

            // The loop exits on the first end tag at this level, and this check confirms that tag
            // closes the element opened above.
            parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, defineIncidentNet.getMessageType().toString());

            return defineIncidentNet;

        } catch (XmlPullParserException e) {
            throw new ServiceException(e);
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

}
