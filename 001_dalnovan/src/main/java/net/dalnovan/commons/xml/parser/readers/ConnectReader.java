/*
 * Parses a Connect element into a Connect message. Username, CallSign, RequestedCapabilities and
 * ApiVersion are read as text, while Options goes through Parser.readOptions. Other children are
 * skipped, the Connect start and end tags are required around the loop, and XML and I/O failures
 * are rethrown as ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Connect;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;

public class ConnectReader implements Reader
{
   public Message read(XmlPullParser parser)
         throws ServiceException
   {
      Message message = new Connect();

      try
      {
         parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.Connect.toString());
         while (parser.nextTag() != XmlPullParser.END_TAG)
         {
            String name = parser.getName();
            // CallSign is stored through setCallsign. RequestedCapabilities and ApiVersion are
            // kept as raw text, and the version is not checked here.
            if ("Username".equalsIgnoreCase(name))
            {
               ((Connect) message).setUsername(Parser.readText(parser));
            }
            else if ("CallSign".equalsIgnoreCase(name))
            {
               ((Connect) message).setCallsign(Parser.readText(parser));
            }
            else if ("RequestedCapabilities".equalsIgnoreCase(name))
            {
               ((Connect) message).setRequestedCapabilities(Parser.readText(parser));
            }
            else if ("Options".equalsIgnoreCase(name))
            {
               ((Connect) message).setOptions(Parser.readOptions(parser));
            }
            else if ("ApiVersion".equalsIgnoreCase(name))
            {
               ((Connect) message).setApiVersion(Parser.readText(parser));
            }
            else
            {
               // Anything not listed, such as an element added later to the message, is skipped
               // instead of failing the whole Connect read.
               Parser.skip(parser);
            }
         }
         parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.Connect.toString());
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
