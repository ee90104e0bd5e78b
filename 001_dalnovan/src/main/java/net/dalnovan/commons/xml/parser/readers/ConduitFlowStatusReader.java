/*
 * Reads a ConduitFlowStatus element into a ConduitFlowStatus message. It covers the name, incident
 * net id, endpoint id and conduit, the four transmit and receive flags, the flow state, the flow
 * and the type. Each recognised child is read as text and handed to its setter unconverted,
 * unrecognised children are skipped, and XML or I/O errors come back as ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.ConduitFlowStatus;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;

public class ConduitFlowStatusReader implements Reader
{
   public Message read(XmlPullParser parser)
         throws ServiceException
   {
      Message message = new ConduitFlowStatus();

      try
      {
         parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.ConduitFlowStatus.toString());
         // Children may arrive in any order, and any field absent from the XML is simply not set
         // by this reader.
         while (parser.nextTag() != XmlPullParser.END_TAG)
         {
            String name = parser.getName();
            // The names here are written in lower camel case, but equalsIgnoreCase lets Name, name
            // and NAME all match. The whole name is compared, so flow and flowState go to
            // different setters.
            if ("name".equalsIgnoreCase(name))
            {
               ((ConduitFlowStatus) message).setName(Parser.readText(parser));
            }
            else if ("incidentNetId".equalsIgnoreCase(name))
            {
               ((ConduitFlowStatus) message).setIncidentNetId(Parser.readText(parser));
            }
            else if ("endpointId".equalsIgnoreCase(name))
            {
               ((ConduitFlowStatus) message).setEndpointId(Parser.readText(parser));
            }
            else if ("conduit".equalsIgnoreCase(name))
            {
               ((ConduitFlowStatus) message).setConduit(Parser.readText(parser));
            }
            else if ("TxEnable".equalsIgnoreCase(name))
            {
               ((ConduitFlowStatus) message).setTxEnable(Parser.readText(parser));
            }
            else if ("TxActive".equalsIgnoreCase(name))
            {
               ((ConduitFlowStatus) message).setTxActive(Parser.readText(parser));
            }
            else if ("RxEnable".equalsIgnoreCase(name))
            {
               ((ConduitFlowStatus) message).setRxEnable(Parser.readText(parser));
            }
            else if ("RxActive".equalsIgnoreCase(name))
            {
               ((ConduitFlowStatus) message).setRxActive(Parser.readText(parser));
            }
            else if ("flowState".equalsIgnoreCase(name))
            {
               ((ConduitFlowStatus) message).setFlowState(Parser.readText(parser));
            }
            else if ("flow".equalsIgnoreCase(name))
            {
               ((ConduitFlowStatus) message).setFlow(Parser.readText(parser));
            }
            else if ("type".equalsIgnoreCase(name))
            {
               ((ConduitFlowStatus) message).setType(Parser.readText(parser));
            }
            else
            {
               // Skipping keeps the loop on the direct children of ConduitFlowStatus, so elements
               // nested inside an unknown child never reach the name checks.
               Parser.skip(parser);
            }
         }
         parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.ConduitFlowStatus.toString());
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
