/*
 * Reads an MCPTTAudioTx element into a McpttAudioTx message. Only the Uri and Enabled children are
 * kept, and other children are skipped. The start tag and end tag checks frame the child loop, and
 * any parser or I/O error becomes a ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.McpttAudioTx;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class McpttAudioTxReader implements Reader {

    @Override
    public Message read(XmlPullParser parser) throws ServiceException {

        McpttAudioTx message = new McpttAudioTx();

        try {

            parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.MCPTTAudioTx.toString());

            while (parser.nextTag() != XmlPullParser.END_TAG) {
                String name = parser.getName();
                // Tag names match regardless of case, so "uri" and "URI" both set the URI.
                if ("Uri".equalsIgnoreCase(name)) {
                    message.setUri(Parser.readText(parser));
                }
                else if ("Enabled".equalsIgnoreCase(name)) {
                    // The text is not trimmed, so only "true" in any letter case, with no
                    // surrounding whitespace, gives true. Anything else gives false.
                    message.setEnabled(Boolean.parseBoolean(Parser.readText(parser)));
                }
                else {
                    Parser.skip(parser);
                }
            }

            // This confirms the loop stopped on this element's own end tag.
            parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.MCPTTAudioTx.toString());

            return message;

        } catch (XmlPullParserException e) {
            throw new ServiceException(e);
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

}
