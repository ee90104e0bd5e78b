/*
 * Reads a ConduitDatagram element into a ConduitDatagram message. It takes plain text for the
 * incident net id, source endpoint id and conduit, URL-decodes the Datagram text, and hands an
 * Object child to readFileObject, which builds a BaseFile through FileFactory. Only after the
 * whole element is read does read copy the incident net id onto the file object, so the two
 * children may come in either order.
 */
package net.dalnovan.commons.xml.parser.readers;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.FileFactory;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.BaseFile;
import net.dalnovan.commons.xml.message.ConduitDatagram;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;

public class ConduitDatagramReader implements Reader
{
   public Message read(XmlPullParser parser)
         throws ServiceException
   {
      Message message = new ConduitDatagram();

      try
      {
         parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.ConduitDatagram.toString());
         while (parser.nextTag() != XmlPullParser.END_TAG)
         {
            String name = parser.getName();
            // In the Datagram branch, URLDecoder percent-decodes the text as UTF-8, turning + into
            // a space, so a%20b+c becomes "a b c". A malformed escape throws
            // IllegalArgumentException, which is wrapped below.
            if ("IncidentNetId".equalsIgnoreCase(name))
            {
               ((ConduitDatagram) message).setIncidentNetId(Parser.readText(parser));
            }
            else if ("SourceEndpointId".equalsIgnoreCase(name))
            {
               ((ConduitDatagram) message).setSourceEndpointId(Parser.readText(parser));
            }
            else if ("Conduit".equalsIgnoreCase(name))
            {
               ((ConduitDatagram) message).setConduit(Parser.readText(parser));
            }
            else if ("Datagram".equalsIgnoreCase(name))
            {
               ((ConduitDatagram) message).setDatagram(java.net.URLDecoder.decode(Parser.readText(parser), "UTF-8"));
            }
            else if ("Object".equalsIgnoreCase(name))
            {
               ((ConduitDatagram) message).setObject(readFileObject(parser));
            }
            else
            {
               Parser.skip(parser);
            }
         }
         parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.ConduitDatagram.toString());
      }
      catch (org.xmlpull.v1.XmlPullParserException e)
      {
         throw new ServiceException(e);
      }
      catch (Exception e)
      {
         // Catching Exception also wraps UnsupportedEncodingException and IllegalArgumentException
         // from the decoder, and any runtime error raised inside readFileObject.
         throw new ServiceException(e);
      }

      // This runs after the loop so the file object gets the incident net id whatever the order of
      // IncidentNetId and Object. With no Object child, nothing is copied.
      if ( ((ConduitDatagram) message).getObject() != null )
      {
         ((ConduitDatagram) message).getObject().setIncidentId(((ConduitDatagram) message).getIncidentNetId());
      }

      return message;
   }

   /**
    * Called with the parser on the Object start tag. The first child whose lower-cased name
    * contains file, such as ImageFile, selects the BaseFile subtype via FileFactory. Because that
    * start tag is not consumed, the following nextTag calls descend into its children, which fill
    * the fields. For <Object><ImageFile><Title>x</Title></ImageFile></Object> the loop ends at
    * </ImageFile>.
    */
   protected BaseFile readFileObject(XmlPullParser parser)
         throws Exception
   {
      BaseFile obj = null;

      while (parser.nextTag() != XmlPullParser.END_TAG)
      {
         String name = parser.getName();
         // The file element has to be the first child, because the field branches call setters on
         // obj. The obj == null test stops a later name containing file from replacing the object.
         if ( obj == null && name != null && name.toLowerCase().contains("file") )
         {
            obj = FileFactory.getInstance(name);
         }
         else if ("Identifier".equalsIgnoreCase(name))
         {
            obj.setIdentifier(Parser.readText(parser));
         }
         else if ("Location".equalsIgnoreCase(name))
         {
            obj.setLocation(Parser.readText(parser));
         }
         else if ("Timestamp".equalsIgnoreCase(name))
         {
            obj.setTimestamp(Parser.readText(parser));
         }
         else if ("SourceEndpointId".equalsIgnoreCase(name))
         {
            obj.setSourceEndpointId(Parser.readText(parser));
         }
         else if ("Destination".equalsIgnoreCase(name))
         {
            obj.setDestination(Parser.readText(parser));
         }
         else if ("Title".equalsIgnoreCase(name))
         {
            obj.setTitle(Parser.readText(parser));
         }
         else if ("Size".equalsIgnoreCase(name))
         {
            obj.setSize(Parser.readText(parser));
         }
         else if ("Status".equalsIgnoreCase(name))
         {
            obj.setStatus(Parser.readText(parser));
         }
         else if ("Progress".equalsIgnoreCase(name))
         {
            obj.setProgress(Parser.readText(parser));
         }
         else if ("DownloadState".equalsIgnoreCase(name))
         {
            obj.setDownloadState(Parser.readText(parser));
         }
         else if ("Description".equalsIgnoreCase(name))
         {
            obj.setDescription(Parser.readText(parser));
         }
         else
         {
            Parser.skip(parser);
         }
      }
      // Moves from the file element's end tag to the Object end tag, so the loop in read resumes
      // after Object. This step expects Object to hold only the one file element.
      parser.nextTag();
      return obj;
   }
}
