/*
 * Reads a SendDtmfDigits message from an element whose name comes from MessageType.SendDTMFDigits.
 * It collects endpointId, incidentNetId and ToneSequence as text and skips other children. The
 * start and end tags are checked with require, and XML and I/O errors become ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.SendDtmfDigits;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SendDtmfDigitReader implements Reader {

  public SendDtmfDigitReader() {
  }

  /* (non-Javadoc)
   * @see net.dalnovan.commons.xml.parser.readers.Reader#read(org.xmlpull.v1.XmlPullParser)
   */
  public Message read(XmlPullParser parser) throws ServiceException {

    SendDtmfDigits sendDtmfDigits = new SendDtmfDigits();

    try {
      // The root name comes from MessageType.SendDTMFDigits, so the expected tag follows that
      // constant and not the class name.
      parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.SendDTMFDigits.toString());
      while (parser.nextTag() != XmlPullParser.END_TAG) {
        String name = parser.getName();
        // Matching ignores case, so EndpointId or endpointid also sets the endpoint.
        if ("endpointId".equalsIgnoreCase(name)) {
          sendDtmfDigits.setEndpointId(Parser.readText(parser));
        } else if ("incidentNetId".equalsIgnoreCase(name)) {
          sendDtmfDigits.setIncidentNetId(Parser.readText(parser));
        } else if ("ToneSequence".equalsIgnoreCase(name)) {
          // The tone sequence is stored as text with no checks on its characters.
          sendDtmfDigits.setToneSequence(Parser.readText(parser));
        } else {
          Parser.skip(parser);
        }
      }
      // Confirms the loop stopped on this message's closing tag.
      parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.SendDTMFDigits.toString());

    } catch (XmlPullParserException e) {
      throw new ServiceException(e);
    } catch (IOException e) {
      throw new ServiceException(e);
    }
    return sendDtmfDigits;
  }
}
