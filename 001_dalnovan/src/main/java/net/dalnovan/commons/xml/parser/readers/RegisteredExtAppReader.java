/*
 * Fills a RegisteredExtApp message from its XML element, reading each known child in turn and
 * skipping the rest. Most children are stored as raw text, including KeepAliveWait,
 * KeepAliveTimeout and MaxVideoBitrate, so this reader performs no conversion. Options and
 * Hierarchy are read by dedicated Parser helpers, and Attributes are written onto the message
 * directly. All parsing and I/O errors surface as ServiceException.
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
            parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.RegisteredExtApp.toString());

            while (parser.nextTag() != XmlPullParser.END_TAG) {
                String tag = parser.getName();
                // Each child is checked against the names in this order, and because
                // equalsIgnoreCase is used, <id> and <ID> also match.
                if("Id".equalsIgnoreCase(tag)) {
                    registeredExtApp.setId(Parser.readText(parser));
                } else if("Type".equalsIgnoreCase(tag)) {
                    registeredExtApp.setType(Parser.readText(parser));
                } else if("Agency".equalsIgnoreCase(tag)) {
                    registeredExtApp.setAgency(Parser.readText(parser));
                } else if("Name".equalsIgnoreCase(tag)) {
                    registeredExtApp.setName(Parser.readText(parser));
                } else if("KeepAliveWait".equalsIgnoreCase(tag)) {
                    registeredExtApp.setKeepAliveWait(Parser.readText(parser));
                } else if("KeepAliveTimeout".equalsIgnoreCase(tag)) {
                    registeredExtApp.setKeepAliveTimeout(Parser.readText(parser));
                } else if("Controls".equalsIgnoreCase(tag)) {
                    registeredExtApp.setControls(Parser.readText(parser));
                } else if("AllowedCapabilities".equalsIgnoreCase(tag)) {
                    registeredExtApp.setAllowedCapabilities(Parser.readText(parser));
                } else if("ApiVersion".equalsIgnoreCase(tag)) {
                    registeredExtApp.setApiVersion(Parser.readText(parser));
                } else if("Options".equalsIgnoreCase(tag)) {
                    // Options is read by Parser.readOptions, and the returned value is passed to
                    // the setter instead of being read as text.
                    registeredExtApp.setOptions(Parser.readOptions(parser));
                } else if("Hierarchy".equalsIgnoreCase(tag)) {
                    registeredExtApp.setHierarchy(Parser.readHierarchy(parser));
                } else if ("Attributes".equalsIgnoreCase(tag)) {
                    // Here the helper writes the attributes onto the message itself, so there is
                    // no setter call.
                    Parser.readAttributeSet(registeredExtApp, parser);
                } else if("MaxVideoBitrate".equalsIgnoreCase(tag)) {
                    registeredExtApp.setMaxVideoBitrate(Parser.readText(parser));
                } else if("BigDataServer".equalsIgnoreCase(tag)) {
                    registeredExtApp.setBigDataServer(Parser.readText(parser));
                } else if("ServerVersion".equals(tag)) {
					registeredExtApp.setServerVersion(Parser.readText(parser));
                } else {
                    Parser.skip(parser);
                }
            }

            // Verifies that the loop finished on the RegisteredExtApp end tag.
            parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.RegisteredExtApp.toString());
            return registeredExtApp;
        } catch(XmlPullParserException e) {
            throw new ServiceException(e);
        } catch(IOException e) {
            throw new ServiceException(e);
        }
	}
}
