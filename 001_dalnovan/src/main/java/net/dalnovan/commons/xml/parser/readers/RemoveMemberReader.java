/*
 * Reads a RemoveMember element with the same children and steps as the RemoveIncidentNetMember
 * reader: IncidentNetId, EndpointId and Reason. Only the expected root name differs. The parser
 * goes in on the start tag and comes out on the end tag. XML and I/O failures are wrapped in
 * ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.RemoveMember;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RemoveMemberReader implements Reader {

  public RemoveMemberReader() {
  }

  /* (non-Javadoc)
   * @see net.dalnovan.commons.xml.parser.readers.Reader#read(org.xmlpull.v1.XmlPullParser)
   */
  public Message read(XmlPullParser parser) throws ServiceException {
    
    RemoveMember removeMember = new RemoveMember();
    
    try {
      // Rejects input whose current event is not the RemoveMember start tag in Parser.NAMESPACE.
      parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.RemoveMember.toString());
      // The loop runs until nextTag returns an end tag, which the require after the loop then
      // checks.
      while (parser.nextTag() != XmlPullParser.END_TAG) {
        String name = parser.getName();
        if ("IncidentNetId".equalsIgnoreCase(name)) {
          removeMember.setIncidentNetId(Parser.readText(parser));
        } else if ("EndpointId".equalsIgnoreCase(name)) {
          removeMember.setEndpointId(Parser.readText(parser));
        } else if ("Reason".equalsIgnoreCase(name)) {
          removeMember.setReason(Parser.readText(parser));
        } else {
          // Unrecognised children are skipped so the message can carry extra elements.
          Parser.skip(parser);
        }
      }
      parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.RemoveMember.toString());

    } catch (XmlPullParserException e) {
      // The pull-parser error becomes the cause of the ServiceException.
      throw new ServiceException(e);
    } catch (IOException e) {
      throw new ServiceException(e);
    }
    return removeMember;
  }
}
