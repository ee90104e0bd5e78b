/*
 * Reads a CreateIncidentNet element from a pull parser into a CreateIncidentNet message. The
 * parser must sit on the element's start tag. read then walks the child tags, sends known names to
 * setters and skips the rest. It must end on the matching end tag, and XML or I/O failures reach
 * the caller as ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.CreateIncidentNet;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CreateIncidentNetReader implements Reader {

    @Override
    public Message read(XmlPullParser parser) throws ServiceException {

        CreateIncidentNet createNetMessage = new CreateIncidentNet();

        try {

            // This fails unless the current event is this element's start tag in Parser.NAMESPACE,
            // so the caller must position the parser first.
            parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.CreateIncidentNet.toString());

            // nextTag skips whitespace. Each branch must leave the parser on its child's end tag,
            // so the next call lands on the next sibling or on this element's end tag.
            while (parser.nextTag() != XmlPullParser.END_TAG) {
                String name = parser.getName();
                if ("Name".equalsIgnoreCase(name)) {
                    createNetMessage.setIncidentNetName(Parser.readText(parser));
                } else if ("Secured".equalsIgnoreCase(name)) {
                    createNetMessage.setSecure(Parser.readText(parser));
                } else if ("Location".equalsIgnoreCase(name)) {
                    createNetMessage.setLocation(Parser.readText(parser));
                } else if ("Talkgroup".equalsIgnoreCase(name)) {
                    createNetMessage.setIsTalkgroup(Parser.readText(parser));
                } else if ("AutoMap".equalsIgnoreCase(name)) {
                    // parseBoolean is true only for "true" in any letter case after trimming. For
                    // example, " TRUE " gives true, while "yes" gives false.
                    createNetMessage.setAutoMap(Boolean.parseBoolean(Parser.readText(parser).trim()));
                } else {
                    Parser.skip(parser);
                }
            }

            parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.CreateIncidentNet.toString());

            return createNetMessage;

        } catch (XmlPullParserException e) {
            throw new ServiceException(e);
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }
}
