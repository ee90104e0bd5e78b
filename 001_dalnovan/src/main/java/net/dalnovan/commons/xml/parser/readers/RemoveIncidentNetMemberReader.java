/*
 * Reads a RemoveIncidentNetMember element into the matching message object, taking IncidentNetId,
 * EndpointId and Reason from its children. Every other child is skipped. The parser must start on
 * the message start tag and is left on its end tag. Parse and I/O failures are rethrown as
 * ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.RemoveIncidentNetMember;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RemoveIncidentNetMemberReader implements Reader {

  public RemoveIncidentNetMemberReader() {
  }

  /* (non-Javadoc)
   * @see net.dalnovan.commons.xml.parser.readers.Reader#read(org.xmlpull.v1.XmlPullParser)
   */
  public Message read(XmlPullParser parser) throws ServiceException {
    
    RemoveIncidentNetMember removeIncidentNetMember = new RemoveIncidentNetMember();
    
    try {
      // Precondition: the current event must be this message's start tag in Parser.NAMESPACE, or
      // an XmlPullParserException is thrown and wrapped below.
      parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.RemoveIncidentNetMember.toString());
      // Under the XmlPullParser contract, nextTag skips whitespace and throws if it meets
      // non-whitespace text instead of a start or end tag.
      while (parser.nextTag() != XmlPullParser.END_TAG) {
        String name = parser.getName();
        if ("IncidentNetId".equalsIgnoreCase(name)) {
          removeIncidentNetMember.setIncidentNetId(Parser.readText(parser));
        } else if ("EndpointId".equalsIgnoreCase(name)) {
          removeIncidentNetMember.setEndpointId(Parser.readText(parser));
        } else if ("Reason".equalsIgnoreCase(name)) {
          // When no Reason child is present, the setter is never called.
          removeIncidentNetMember.setReason(Parser.readText(parser));
        } else {
          Parser.skip(parser);
        }
      }
      parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.RemoveIncidentNetMember.toString());

    } catch (XmlPullParserException e) {
      throw new ServiceException(e);
    } catch (IOException e) {
      throw new ServiceException(e);
    }
    return removeIncidentNetMember;
  }
}
