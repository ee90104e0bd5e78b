/*
 * Parses a RequestExternalChannelSelection element. It takes IncidentNetId and EndpointId as text
 * and turns the Channels text into a list of ChannelSelection objects. The Channels text holds
 * space-separated id:value pairs whose values are URL-decoded as UTF-8. Any failure while
 * splitting or decoding that text becomes a ServiceException naming the raw string. XML and I/O
 * errors are wrapped as in the other readers.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.dalnovan.commons.data.ChannelSelection;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.RequestExternalChannelSelection;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RequestExternalChannelSelectionReader implements Reader {

  public RequestExternalChannelSelectionReader() {
  }

  /* (non-Javadoc)
   * @see net.dalnovan.commons.xml.parser.readers.Reader#read(org.xmlpull.v1.XmlPullParser)
   */
  public Message read(XmlPullParser parser) throws ServiceException {
    
	  RequestExternalChannelSelection requestExternalChannelSelection = new RequestExternalChannelSelection();    
    try {
      // Precondition: the parser stands on the RequestExternalChannelSelection start tag in
      // Parser.NAMESPACE.
      parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.RequestExternalChannelSelection.toString());
      while (parser.nextTag() != XmlPullParser.END_TAG) {
          String name = parser.getName();
          if ("IncidentNetId".equalsIgnoreCase(name)) {
        	  requestExternalChannelSelection.setIncidentNetId(Parser.readText(parser));
          } else if ("EndpointId".equalsIgnoreCase(name)) {
            	requestExternalChannelSelection.setEndpointId(Parser.readText(parser));
          } else if ("Channels".equalsIgnoreCase(name)) {
          	// Worked example: "a:x%2Fy b:z" splits into "a:x%2Fy" and "b:z", giving ("a","x/y")
          	// and ("b","z").
          	String channelString=Parser.readText(parser);
          	try {
          		// The list goes to the message only after every token parses, so a bad token
          		// leaves the channels unset.
          		List<ChannelSelection> channels = new ArrayList<ChannelSelection>();
	          	// Splits on one space only, so two spaces in a row yield an empty token, which
	          	// then fails at the index below.
	          	for(String channel: channelString.split(" ")){
	          		String[] channelSplit=channel.split(":");
	          		// A token without a colon has no element 1, and the resulting exception is
	          		// caught below; text after a second colon is dropped.
	          		channels.add(new ChannelSelection(channelSplit[0], URLDecoder.decode(channelSplit[1], "UTF-8")));
	          	}
	            requestExternalChannelSelection.setChannels(channels);	
          	} catch (Exception er) {
				// This ServiceException is not one of the types the outer catches handle, so it
				// leaves read unchanged.
				throw new ServiceException("Couldn't parse RequestExternalChannelSelection: "+channelString,er.getCause());           		
            }
          } else {
            Parser.skip(parser);
          }
        }
      // Checks that the loop stopped on this message's closing tag.
      parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.RequestExternalChannelSelection.toString());

    } catch (XmlPullParserException e) {
      throw new ServiceException(e);
    } catch (IOException e) {

      throw new ServiceException(e);
    }
    return requestExternalChannelSelection;
  }
}
