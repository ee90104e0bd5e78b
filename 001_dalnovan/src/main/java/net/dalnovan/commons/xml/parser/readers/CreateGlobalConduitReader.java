/*
 * Reads a CreateGlobalConduit element, filling the message's name, type and flow from the Name,
 * Type and Flow children and skipping all other children. Unlike CreateIncidentNetConduitReader,
 * this reader takes no incident net id. Parser and I/O exceptions are wrapped in ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.CreateGlobalConduit;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;

public class CreateGlobalConduitReader implements Reader
{
   public Message read(XmlPullParser parser)
         throws ServiceException
   {
      Message message = new CreateGlobalConduit();

      try
      {
         // The parser must already be on the CreateGlobalConduit start tag in Parser.NAMESPACE;
         // otherwise require throws and nothing is read.
         parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.CreateGlobalConduit.toString());
         while (parser.nextTag() != XmlPullParser.END_TAG)
         {
            String name = parser.getName();
            if ("Name".equalsIgnoreCase(name))
            {
               ((CreateGlobalConduit) message).setName(Parser.readText(parser));
            }
            else if ("Type".equalsIgnoreCase(name))
            {
               ((CreateGlobalConduit) message).setType(Parser.readText(parser));
            }
            else if ("Flow".equalsIgnoreCase(name))
            {
               ((CreateGlobalConduit) message).setFlow(Parser.readText(parser));
            }
            else
            {
               Parser.skip(parser);
            }
         }
         // Reached only when nextTag has returned an end tag; this check confirms that the tag
         // closes CreateGlobalConduit.
         parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.CreateGlobalConduit.toString());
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
