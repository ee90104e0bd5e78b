/*
 * Parses a ConduitAssociateControl element into its message, reading the Conduit, IncidentNetId
 * and Control child texts in whatever order they appear. The start and end tags are checked with
 * require around a loop over the direct children. Both XmlPullParserException and IOException are
 * wrapped in ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.ConduitAssociateControl;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;

public class ConduitAssociateControlReader implements Reader
{
   public Message read(XmlPullParser parser)
         throws ServiceException
   {
      Message message = new ConduitAssociateControl();

      try
      {
         parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.ConduitAssociateControl.toString());
         while (parser.nextTag() != XmlPullParser.END_TAG)
         {
            String name = parser.getName();
            // Matching ignores case but compares the whole name, so conduit matches while
            // ConduitName falls through to skip.
            if ("Conduit".equalsIgnoreCase(name))
            {
               ((ConduitAssociateControl) message).setConduit(Parser.readText(parser));
            }
            else if ("IncidentNetId".equalsIgnoreCase(name))
            {
               ((ConduitAssociateControl) message).setIncidentNetId(Parser.readText(parser));
            }
            else if ("Control".equalsIgnoreCase(name))
            {
               ((ConduitAssociateControl) message).setControl(Parser.readText(parser));
            }
            else
            {
               Parser.skip(parser);
            }
         }
         // On return the parser sits on the ConduitAssociateControl end tag, and the caller has to
         // advance past it.
         parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.ConduitAssociateControl.toString());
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
