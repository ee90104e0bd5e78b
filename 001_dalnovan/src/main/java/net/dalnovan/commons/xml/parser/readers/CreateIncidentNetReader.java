/*
 * Reads a CreateIncidentNet element into a CreateIncidentNet message from its Name, Secured,
 * Location and Talkgroup children. Each child's text goes to its setter, and any other child is
 * skipped. XML and I/O errors are rethrown as ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.CreateIncidentNet;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;

public class CreateIncidentNetReader implements Reader
{
   public Message read(XmlPullParser parser)
         throws ServiceException
   {
      Message message = new CreateIncidentNet();

      try
      {
         parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.CreateIncidentNet.toString());
         while (parser.nextTag() != XmlPullParser.END_TAG)
         {
            String name = parser.getName();
            // The element names differ from the setters they feed: Name goes to
            // setIncidentNetName, Secured to setSecure and Talkgroup to setIsTalkgroup, so
            // renaming one side means updating the other. Secured and Talkgroup are passed on as
            // text and are not converted here.
            if ("Name".equalsIgnoreCase(name))
            {
               ((CreateIncidentNet) message).setIncidentNetName(Parser.readText(parser));
            }
            else if ("Secured".equalsIgnoreCase(name))
            {
               ((CreateIncidentNet) message).setSecure(Parser.readText(parser));
            }
            else if ("Location".equalsIgnoreCase(name))
            {
               ((CreateIncidentNet) message).setLocation(Parser.readText(parser));
            }
            else if ("Talkgroup".equalsIgnoreCase(name))
            {
               ((CreateIncidentNet) message).setIsTalkgroup(Parser.readText(parser));
            }
            else
            {
               Parser.skip(parser);
            }
         }
         parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.CreateIncidentNet.toString());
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
