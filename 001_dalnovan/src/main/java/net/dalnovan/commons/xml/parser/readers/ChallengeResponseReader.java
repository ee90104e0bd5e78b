/*
 * Turns a ChallengeResponse element into a ChallengeResponse message whose only field comes from
 * the Response child. Other children are skipped, and parser or I/O errors are rethrown as
 * ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.ChallengeResponse;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;

public class ChallengeResponseReader implements Reader
{
   public Message read(XmlPullParser parser)
         throws ServiceException
   {
      Message message = new ChallengeResponse();

      try
      {
         // require fails with XmlPullParserException unless the current event is the
         // ChallengeResponse start tag in Parser.NAMESPACE, so the caller must position the parser
         // there first.
         parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.ChallengeResponse.toString());
         while (parser.nextTag() != XmlPullParser.END_TAG)
         {
            String name = parser.getName();
            if ("Response".equalsIgnoreCase(name))
            {
               ((ChallengeResponse) message).setResponse(Parser.readText(parser));
            }
            else
            {
               // Unknown children are passed over, so extra elements do not stop the read.
               Parser.skip(parser);
            }
         }
         parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.ChallengeResponse.toString());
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
