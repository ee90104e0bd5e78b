/*
 * Reads a RegisteredExtApp element into a RegisteredExtApp message. Most children are stored as
 * raw text. Options and Hierarchy are parsed by dedicated Parser helpers, and Attributes are
 * written straight into the message. Unknown children are consumed with Parser.skip, so extra
 * elements don't stop the read. The start and end tag checks require the caller to position the
 * parser on the element's start tag. XML and I/O failures surface only as ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.RegisteredExtApp;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RegisteredExtAppReader implements Reader {

    @Override
    public Message read(XmlPullParser parser) throws ServiceException {

        RegisteredExtApp registeredExtApp = new RegisteredExtApp();

        try {

            // This throws XmlPullParserException if the current event is not the RegisteredExtApp
            // start tag in Parser.NAMESPACE.
            parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.RegisteredExtApp.toString());

            // Each branch must consume its child through that child's end tag, so that nextTag
            // next returns a sibling's start tag or this element's end tag.
            while (parser.nextTag() != XmlPullParser.END_TAG) {
                String name = parser.getName();
                if ("Id".equalsIgnoreCase(name)) {
                    registeredExtApp.setId(Parser.readText(parser));
                } else if ("Type".equalsIgnoreCase(name)) {
                    registeredExtApp.setType(Parser.readText(parser));
                } else if ("Agency".equalsIgnoreCase(name)) {
                    registeredExtApp.setAgency(Parser.readText(parser));
                } else if ("Name".equalsIgnoreCase(name)) {
                    registeredExtApp.setName(Parser.readText(parser));
                } else if ("KeepAliveWait".equalsIgnoreCase(name)) {
                    // The keep-alive values stay as raw strings, and no number parsing happens
                    // here.
                    registeredExtApp.setKeepAliveWait(Parser.readText(parser));
                } else if ("KeepAliveTimeout".equalsIgnoreCase(name)) {
                    registeredExtApp.setKeepAliveTimeout(Parser.readText(parser));
                } else if ("Controls".equalsIgnoreCase(name)) {
                    registeredExtApp.setControls(Parser.readText(parser));
                } else if ("AllowedCapabilities".equalsIgnoreCase(name)) {
                    registeredExtApp.setAllowedCapabilities(Parser.readText(parser));
                } else if ("ApiVersion".equalsIgnoreCase(name)) {
                    registeredExtApp.setApiVersion(Parser.readText(parser));
                } else if ("Options".equalsIgnoreCase(name)) {
                    // Options and Hierarchy are nested structures, so they go through Parser
                    // helpers rather than readText.
                    registeredExtApp.setOptions(Parser.readOptions(parser));
                } else if ("Hierarchy".equalsIgnoreCase(name)) {
                    registeredExtApp.setHierarchy(Parser.readHierarchy(parser));
                } else if ("Attributes".equalsIgnoreCase(name)) {
                    // readAttributeSet receives the message itself and returns nothing, so it
                    // fills the message directly.
                    Parser.readAttributeSet(registeredExtApp, parser);
                } else if ("MaxVideoBitrate".equalsIgnoreCase(name)) {
                    registeredExtApp.setMaxVideoBitrate(Parser.readText(parser));
                }
                else if ("BigDataServer".equalsIgnoreCase(name)) {
                    registeredExtApp.setBigDataServer(Parser.readText(parser));
                }
                else if ("McpttMode".equalsIgnoreCase(name)) {
                    // parseBoolean works on untrimmed text, so only "true" in any letter case
                    // gives true.
                    registeredExtApp.setMcpttMode(Boolean.parseBoolean(Parser.readText(parser)));
                }
                else if ("ServerVersion".equals(name)) {
                    registeredExtApp.setServerVersion(Parser.readText(parser));
                }
                else {
                    Parser.skip(parser);
                }
            }

            parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.RegisteredExtApp.toString());

            return registeredExtApp;

        } catch (XmlPullParserException e) {
            // Wrapping both exception types leaves callers with a single checked exception to
            // handle.
            throw new ServiceException(e);
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

}
