/*
 * Parses a RemoveIncidentNet element into its message object, reading one child, IncidentNetId.
 * The start tag and end tag of the message are both checked with require around a loop that
 * handles one child per pass. Parse and I/O errors surface as ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.RemoveIncidentNet;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RemoveIncidentNetReader implements Reader {

  public RemoveIncidentNetReader() {
  }

  /* (non-Javadoc)
   * @see net.dalnovan.commons.xml.parser.readers.Reader#read(org.xmlpull.v1.XmlPullParser)
   */
  public Message read(XmlPullParser parser) throws ServiceException {
    
    RemoveIncidentNet removeIncidentNet = new RemoveIncidentNet();
    
    try {
      parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.RemoveIncidentNet.toString());
      while (parser.nextTag() != XmlPullParser.END_TAG) {
        String name = parser.getName();
        // Compared ignoring case; if the id appears twice, the setter runs once per occurrence.
        if ("IncidentNetId".equalsIgnoreCase(name)) {
          removeIncidentNet.setIncidentNetId(Parser.readText(parser));
        } else {
          // Children other than IncidentNetId are passed over through Parser.skip.
          Parser.skip(parser);
        }
      }
      // Fails if the closing tag does not belong to RemoveIncidentNet.
      parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.RemoveIncidentNet.toString());

    } catch (XmlPullParserException e) {
      throw new ServiceException(e);
    } catch (IOException e) {
      throw new ServiceException(e);
    }
    return removeIncidentNet;
  }
}
