/*
 * Builds a ReportEndpoint message from XML, taking an EndpointId text child and an Attributes
 * child. The Attributes child is handed to Parser.readAttributeSet together with the message being
 * built. The usual require-loop-require sequence keeps the parser on the message's own start and
 * end tags, and errors become ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.ReportEndpoint;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReportEndpointReader implements Reader {

  public ReportEndpointReader() {
  }

  /* (non-Javadoc)
   * @see net.dalnovan.commons.xml.parser.readers.Reader#read(org.xmlpull.v1.XmlPullParser)
   */
  public Message read(XmlPullParser parser) throws ServiceException {
    
    // The local variable holds a ReportEndpoint despite its name.
    ReportEndpoint removeIncidentNet = new ReportEndpoint();
    
    try {
      parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.ReportEndpoint.toString());
      while (parser.nextTag() != XmlPullParser.END_TAG) {
        String name = parser.getName();
        if ("EndpointId".equalsIgnoreCase(name)) {
          removeIncidentNet.setEndpointId(Parser.readText(parser));
        } else if ("Attributes".equalsIgnoreCase(name)) {
          // Passes the message itself, so readAttributeSet fills it directly from the Attributes
          // element.
          Parser.readAttributeSet(removeIncidentNet, parser);
        } else {
          Parser.skip(parser);
        }
      }
      // Fails unless the tag that ended the loop closes ReportEndpoint.
      parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.ReportEndpoint.toString());

    } catch (XmlPullParserException e) {
      throw new ServiceException(e);
    } catch (IOException e) {
      throw new ServiceException(e);
    }
    return removeIncidentNet;
  }
}
