/*
 * Builds a CreateIncidentNetConduit message from its XML element. It takes the IncidentNetId,
 * Name, Type and Description child texts, which may come in any order, and skips the rest. It
 * requires the start tag, loops over the direct children until an end tag, then requires the
 * matching end tag, wrapping XmlPullParserException and IOException in ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.CreateIncidentNetConduit;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;

public class CreateIncidentNetConduitReader implements Reader
{
   public Message read(XmlPullParser parser)
         throws ServiceException
   {
      Message message = new CreateIncidentNetConduit();

      try
      {
         parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.CreateIncidentNetConduit.toString());
         while (parser.nextTag() != XmlPullParser.END_TAG)
         {
            String name = parser.getName();
            // Each branch reads one whole child as text. Because matching ignores case, name or
            // TYPE are accepted as well.
            if ("IncidentNetId".equalsIgnoreCase(name))
            {
               ((CreateIncidentNetConduit) message).setIncidentNetId(Parser.readText(parser));
            }
            else if ("Name".equalsIgnoreCase(name))
            {
               ((CreateIncidentNetConduit) message).setName(Parser.readText(parser));
            }
            else if ("Type".equalsIgnoreCase(name))
            {
               ((CreateIncidentNetConduit) message).setType(Parser.readText(parser));
            }
            else if ("Description".equalsIgnoreCase(name))
            {
               ((CreateIncidentNetConduit) message).setDescription(Parser.readText(parser));
            }
            else
            {
               Parser.skip(parser);
            }
         }
         // Leaves the parser on this element's end tag for the caller.
         parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.CreateIncidentNetConduit.toString());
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
