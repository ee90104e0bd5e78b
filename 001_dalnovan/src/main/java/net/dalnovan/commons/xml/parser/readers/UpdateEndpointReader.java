/*
 * Builds an UpdateEndpoint message from XML, mapping a set of known children onto setters. Most
 * values are stored as text. Status is converted with Endpoint.Status.getValue, and Attributes is
 * filled by Parser.readAttributeSet. The parser enters on the message start tag and leaves on its
 * end tag, and unknown children are skipped. Parse and I/O errors become ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.UpdateEndpoint;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateEndpointReader implements Reader {

  public UpdateEndpointReader() {
  }

  /* (non-Javadoc)
   * @see net.dalnovan.commons.xml.parser.readers.Reader#read(org.xmlpull.v1.XmlPullParser)
   */
  public Message read(XmlPullParser parser) throws ServiceException {
    
    // Any field whose child element is absent keeps the value set by the no-arg constructor.
    UpdateEndpoint removeIncidentNet = new UpdateEndpoint();
    
    try {
      // Precondition: current event is the UpdateEndpoint start tag in Parser.NAMESPACE.
      parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.UpdateEndpoint.toString());
      while (parser.nextTag() != XmlPullParser.END_TAG) {
        String name = parser.getName();
        // Every comparison in this chain ignores case, so endpointId and EndpointId are the same
        // key.
        if ("endpointId".equalsIgnoreCase(name)) {
          removeIncidentNet.setEndpointId(Parser.readText(parser));
        } else if ("name".equalsIgnoreCase(name)) {
          removeIncidentNet.setName(Parser.readText(parser));
        } else if ("iconIndex".equalsIgnoreCase(name)) {
          // The icon index, secured flag and controllable flag are passed on as text and are not
          // converted here.
          removeIncidentNet.setIconIndex(Parser.readText(parser));
        } else if ("secured".equalsIgnoreCase(name)) {
          removeIncidentNet.setSecured(Parser.readText(parser));
        } else if ("Controllable".equalsIgnoreCase(name)) {
          removeIncidentNet.setControllable(Parser.readText(parser));
        } else if ("CommunityNameList".equalsIgnoreCase(name)) {
          removeIncidentNet.setCommunityNameList(Parser.readText(parser));
        } else if ("Capability".equalsIgnoreCase(name)) {
          removeIncidentNet.setCapability(Parser.readText(parser));
        } else if ("GroupId".equalsIgnoreCase(name)) {
            removeIncidentNet.setGroupId(Parser.readText(parser));
        } else if ("GroupName".equalsIgnoreCase(name)) {
            removeIncidentNet.setGroupName(Parser.readText(parser));
        } else if ("Status".equalsIgnoreCase(name)) {
          // Status is the one child turned into an Endpoint.Status value, and what getValue does
          // with unknown text decides the outcome.
          removeIncidentNet.setStatus(Endpoint.Status.getValue(Parser.readText(parser)));
        } else if ("Location".equalsIgnoreCase(name)) {
          removeIncidentNet.setLocation(Parser.readText(parser));
        } else if ("Attributes".equalsIgnoreCase(name)) {
          // Receives the message itself, which it fills from the Attributes element.
          Parser.readAttributeSet(removeIncidentNet, parser);
        } else {
          
          Parser.skip(parser);
        }
      }
      // Fails unless the closing tag belongs to UpdateEndpoint.
      parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.UpdateEndpoint.toString());

    } catch (XmlPullParserException e) {
      // Both checked exception types reach callers as ServiceException.
      throw new ServiceException(e);
    } catch (IOException e) {
      throw new ServiceException(e);
    }
    return removeIncidentNet;
  }
}
