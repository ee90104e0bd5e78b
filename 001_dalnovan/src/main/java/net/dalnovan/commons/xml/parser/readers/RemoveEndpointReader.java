/*
 * Builds a RemoveEndpoint message from one XML element and keeps only its EndpointId child. The
 * parser must already stand on the message's start tag. read walks the child elements and finishes
 * on the matching end tag. Pull-parser and I/O errors come out as ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.RemoveEndpoint;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RemoveEndpointReader implements Reader {

  public RemoveEndpointReader() {
  }

  /* (non-Javadoc)
   * @see net.dalnovan.commons.xml.parser.readers.Reader#read(org.xmlpull.v1.XmlPullParser)
   */
  public Message read(XmlPullParser parser) throws ServiceException {
    
    RemoveEndpoint removeIncidentNet = new RemoveEndpoint();
    
    try {
      // Throws unless the current event is a start tag named after MessageType.RemoveEndpoint in
      // Parser.NAMESPACE.
      parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.RemoveEndpoint.toString());
      while (parser.nextTag() != XmlPullParser.END_TAG) {
        String name = parser.getName();
        // Child names are compared ignoring case and without checking their namespace, and a
        // repeated EndpointId calls the setter again.
        if ("EndpointId".equalsIgnoreCase(name)) {
          removeIncidentNet.setEndpointId(Parser.readText(parser));
        } else {
          // Any other child goes to Parser.skip so the loop can move past it.
          Parser.skip(parser);
        }
      }
      parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.RemoveEndpoint.toString());

    } catch (XmlPullParserException e) {
      throw new ServiceException(e);
    } catch (IOException e) {
      throw new ServiceException(e);
    }
    return removeIncidentNet;
  }
}
