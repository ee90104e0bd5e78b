/*
 * Turns a RemoveIncidentNetConduit XML element into a message of that type, using its
 * IncidentNetId and name children. read requires the message start tag first and loops over
 * children with nextTag until an end tag appears. It then requires that end tag to close the
 * message and returns the filled object.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.RemoveIncidentNetConduit;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RemoveIncidentNetConduitReader implements Reader {

  public RemoveIncidentNetConduitReader() {
  }

  /* (non-Javadoc)
   * @see net.dalnovan.commons.xml.parser.readers.Reader#read(org.xmlpull.v1.XmlPullParser)
   */
  public Message read(XmlPullParser parser) throws ServiceException {
    
    // A field whose child element is absent keeps whatever the no-arg constructor gave it.
    RemoveIncidentNetConduit removeIncidentNetConduit = new RemoveIncidentNetConduit();
    
    try {
      parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.RemoveIncidentNetConduit.toString());
      while (parser.nextTag() != XmlPullParser.END_TAG) {
        String name = parser.getName();
        if ("IncidentNetId".equalsIgnoreCase(name)) {
          removeIncidentNetConduit.setIncidentNetId(Parser.readText(parser));
        } else if ("name".equalsIgnoreCase(name)) {
          removeIncidentNetConduit.setName(Parser.readText(parser));
        } else {
          Parser.skip(parser);
        }
      }
      // Confirms that the end tag which stopped the loop closes this message and no other element.
      parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.RemoveIncidentNetConduit.toString());

    } catch (XmlPullParserException e) {
      // Both checked exception types become ServiceException, so callers deal with one kind.
      throw new ServiceException(e);
    } catch (IOException e) {
      throw new ServiceException(e);
    }
    return removeIncidentNetConduit;
  }
}
