/*
 * Reads a ConduitControlAssociationStatus element whose children have the same names as those of
 * the associate and disassociate requests. Conduit, IncidentNetId and Control texts are stored on
 * the message, and any other child is skipped. The element's start tag must be current on entry
 * and its end tag must close the loop; otherwise an XmlPullParserException surfaces as
 * ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.ConduitControlAssociationStatus;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;

public class ConduitControlAssociationStatusReader implements Reader
{
   public Message read(XmlPullParser parser)
         throws ServiceException
   {
      Message message = new ConduitControlAssociationStatus();

      try
      {
         parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.ConduitControlAssociationStatus.toString());
         // Each pass handles one direct child. An element with no children ends the loop at once
         // and returns a message with none of its setters called.
         while (parser.nextTag() != XmlPullParser.END_TAG)
         {
            String name = parser.getName();
            if ("Conduit".equalsIgnoreCase(name))
            {
               ((ConduitControlAssociationStatus) message).setConduit(Parser.readText(parser));
            }
            else if ("IncidentNetId".equalsIgnoreCase(name))
            {
               ((ConduitControlAssociationStatus) message).setIncidentNetId(Parser.readText(parser));
            }
            else if ("Control".equalsIgnoreCase(name))
            {
               ((ConduitControlAssociationStatus) message).setControl(Parser.readText(parser));
            }
            else
            {
               Parser.skip(parser);
            }
         }
         parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.ConduitControlAssociationStatus.toString());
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
