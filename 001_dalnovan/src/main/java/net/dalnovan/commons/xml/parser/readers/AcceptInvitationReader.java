/*
 * Builds an AcceptInvitation message from an XML pull parser positioned on its start tag. It
 * copies the EndpointId and IncidentNetId child texts into the message through Parser.readText and
 * passes any other child to Parser.skip. XML and I/O failures come back as ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.AcceptInvitation;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;

public class AcceptInvitationReader implements Reader
{
   public Message read(XmlPullParser parser)
         throws ServiceException
   {
      Message message = new AcceptInvitation();

      try
      {
         parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.AcceptInvitation.toString());
         // nextTag stops at each direct child's start tag and at the parent's end tag. The loop
         // therefore relies on readText and skip leaving the parser on the child's end tag.
         while (parser.nextTag() != XmlPullParser.END_TAG)
         {
            String name = parser.getName();
            // Names match regardless of case, so endpointid also fills the endpoint id. A name
            // given twice calls its setter twice, in document order.
            if ("EndpointId".equalsIgnoreCase(name))
            {
               ((AcceptInvitation) message).setEndpointId(Parser.readText(parser));
            }
            else if ("IncidentNetId".equalsIgnoreCase(name))
            {
               ((AcceptInvitation) message).setIncidentNetId(Parser.readText(parser));
            }
            else
            {
               Parser.skip(parser);
            }
         }
         parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.AcceptInvitation.toString());
         return message;
      }
      catch (org.xmlpull.v1.XmlPullParserException e)
      {
         throw new ServiceException(e);
      }
      catch (java.io.IOException e)
      {
         throw new ServiceException(e);
      }
   }
}
