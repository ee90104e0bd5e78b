/*
 * Parses an UpdateIncidentNetConduit element into its message object. It reads name,
 * incidentNetId, endpointId, conduit, rxEnable, flowState, flow and type, all kept as text. Each
 * child is matched by name ignoring case, and unknown ones are skipped. Require checks on the
 * message start and end tags frame the loop, and XML and I/O failures become ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.UpdateIncidentNetConduit;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateIncidentNetConduitReader implements Reader {

  public UpdateIncidentNetConduitReader() {
  }

  /* (non-Javadoc)
   * @see net.dalnovan.commons.xml.parser.readers.Reader#read(org.xmlpull.v1.XmlPullParser)
   */
  public Message read(XmlPullParser parser) throws ServiceException {
    
    // Children that do not appear leave their fields as the constructor set them.
    UpdateIncidentNetConduit updateIncidentNetConduit = new UpdateIncidentNetConduit();
    
    try {
      // Throws unless the parser is on the UpdateIncidentNetConduit start tag in Parser.NAMESPACE.
      parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.UpdateIncidentNetConduit.toString());
      // Each pass handles one child, and the loop stops when nextTag returns an end tag.
      while (parser.nextTag() != XmlPullParser.END_TAG) {
        String name = parser.getName();
        if ("name".equalsIgnoreCase(name)) {
          
          updateIncidentNetConduit.setName(Parser.readText(parser));
        } else if ("incidentNetId".equalsIgnoreCase(name)) {
          
          updateIncidentNetConduit.setIncidentNetId(Parser.readText(parser));
        } else if ("endpointId".equalsIgnoreCase(name)) {
          
          updateIncidentNetConduit.setEndpointId(Parser.readText(parser));
        } else if ("conduit".equalsIgnoreCase(name)) {
          
          updateIncidentNetConduit.setConduit(Parser.readText(parser));
        } else if ("rxEnable".equalsIgnoreCase(name)) {
          
          // rxEnable is kept as text and not turned into a boolean here.
          updateIncidentNetConduit.setRxEnable(Parser.readText(parser));
        } else if ("flowState".equalsIgnoreCase(name)) {
          
          // flowState and flow are separate children, and each is compared by its whole name, so
          // one never sets the other.
          updateIncidentNetConduit.setFlowState(Parser.readText(parser));
        } else if ("flow".equalsIgnoreCase(name)) {
          
          updateIncidentNetConduit.setFlow(Parser.readText(parser));
        } else if ("type".equalsIgnoreCase(name)) {
          
          updateIncidentNetConduit.setType(Parser.readText(parser));
        } else {
          
          // Unknown children are skipped so that extra elements do not break the read.
          Parser.skip(parser);
        }
      }
      // Checks that the end tag which ended the loop closes UpdateIncidentNetConduit.
      parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.UpdateIncidentNetConduit.toString());

    } catch (XmlPullParserException e) {
      // The pull-parser failure becomes the cause of a ServiceException.
      throw new ServiceException(e);
    } catch (IOException e) {
      throw new ServiceException(e);
    }
    return updateIncidentNetConduit;
  }
}
