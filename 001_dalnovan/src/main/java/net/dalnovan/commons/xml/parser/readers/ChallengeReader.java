/*
 * Reads a Challenge message. After requiring the Challenge start tag, it walks the direct
 * children, stores Nonce text as the nonce and Hash text as the hash algorithm, and skips
 * everything else. It requires the matching end tag before returning.
 */
package net.dalnovan.commons.xml.parser.readers;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Challenge;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;

public class ChallengeReader implements Reader
{
   public Message read(XmlPullParser parser)
         throws ServiceException
   {
      Message message = new Challenge();

      try
      {
         parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.Challenge.toString());
         while (parser.nextTag() != XmlPullParser.END_TAG)
         {
            String name = parser.getName();
            // The element is named Hash but its value goes to setHashAlgorithm. A missing Nonce or
            // Hash leaves that setter uncalled instead of failing.
            if ("Nonce".equalsIgnoreCase(name))
            {
               ((Challenge) message).setNonce(Parser.readText(parser));
            }
            else if("Hash".equalsIgnoreCase(name))
            {
               ((Challenge) message).setHashAlgorithm(Parser.readText(parser));
            }
            else
            {
               Parser.skip(parser);
            }
         }
         // Throws if the loop stopped at any end tag other than the Challenge one in
         // Parser.NAMESPACE.
         parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.Challenge.toString());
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
