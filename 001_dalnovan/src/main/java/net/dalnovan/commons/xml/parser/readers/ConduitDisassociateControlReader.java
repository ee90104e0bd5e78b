/*
 * Builds a ConduitDisassociateControl message from its XML element by reading the Conduit,
 * IncidentNetId and Control child texts and skipping unknown children. It follows the same
 * require, loop, require sequence as the associate reader, and wraps parser and I/O errors in
 * ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.ConduitDisassociateControl;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;

public class ConduitDisassociateControlReader implements Reader
{
   public Message read(XmlPullParser parser)
         throws ServiceException
   {
      Message message = new ConduitDisassociateControl();

      try
      {
         parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.ConduitDisassociateControl.toString());
         while (parser.nextTag() != XmlPullParser.END_TAG)
         {
            String name = parser.getName();
            // If a child appears twice, its setter runs once per occurrence, in document order.
            if ("Conduit".equalsIgnoreCase(name))
            {
               ((ConduitDisassociateControl) message).setConduit(Parser.readText(parser));
            }
            else if ("IncidentNetId".equalsIgnoreCase(name))
            {
               ((ConduitDisassociateControl) message).setIncidentNetId(Parser.readText(parser));
            }
            else if ("Control".equalsIgnoreCase(name))
            {
               ((ConduitDisassociateControl) message).setControl(Parser.readText(parser));
            }
            else
            {
               Parser.skip(parser);
            }
         }
         // The closing require checks that the loop ended on this element's end tag in
         // Parser.NAMESPACE and not on some other end tag.
         parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.ConduitDisassociateControl.toString());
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
