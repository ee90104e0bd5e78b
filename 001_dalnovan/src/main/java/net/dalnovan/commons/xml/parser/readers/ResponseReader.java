/*
 * Reads a Response element, keeping its Status and Text children as strings and skipping anything
 * else. The parser must start on the Response start tag and ends on its end tag. XML and I/O
 * failures are rethrown as ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.Response;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResponseReader implements Reader {


  public ResponseReader() {
  }

  /* (non-Javadoc)
   * @see net.dalnovan.commons.xml.parser.readers.Reader#read(org.xmlpull.v1.XmlPullParser)
   */
  public Message read(XmlPullParser parser) throws ServiceException {
    
    Response response = new Response();
    
    try {
      // Throws unless positioned on the Response start tag in Parser.NAMESPACE.
      parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.Response.toString());
      while (parser.nextTag() != XmlPullParser.END_TAG) {
        String name = parser.getName();
        // Child names match ignoring case, so status and STATUS are treated alike.
        if ("Status".equalsIgnoreCase(name)) {
          response.setStatus(Parser.readText(parser));
        } else if ("Text".equalsIgnoreCase(name)) {
          response.setText(Parser.readText(parser));          
        } else {
          // Unknown children are skipped rather than rejected.
          Parser.skip(parser);
        }
      }
      // Requires the stopping end tag to be Response's own.
      parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.Response.toString());

    } catch (XmlPullParserException e) {
      throw new ServiceException(e);
    } catch (IOException e) {
      throw new ServiceException(e);
    }
    return response;
  }
}
