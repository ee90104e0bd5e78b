/*
 * Builds a SelectExternalChannel message from XML, reading IncidentNetId, EndpointId and a single
 * Channel value as text. Unlike the channel-selection request reader, it does not split or decode
 * the Channel text. The start and end tags are checked with require, and parse or I/O errors
 * become ServiceException.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.SelectExternalChannel;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SelectExternalChannelReader implements Reader {

	public SelectExternalChannelReader() {
	  }

	  /**
	   * Expects the parser on the message start tag; it returns with the parser on the matching
	   * end tag.
	   */
	  public Message read(XmlPullParser parser) throws ServiceException {
	    
		  SelectExternalChannel selectExternalChannel = new SelectExternalChannel();
	    
	    try {
	      parser.require(XmlPullParser.START_TAG, Parser.NAMESPACE, MessageType.SelectExternalChannel.toString());
	      while (parser.nextTag() != XmlPullParser.END_TAG) {
	        String name = parser.getName();
	        // Names are compared ignoring case, and the child namespace is not checked.
	        if ("IncidentNetId".equalsIgnoreCase(name)) {
	          selectExternalChannel.setIncidentNetId(Parser.readText(parser));
	        } else if ("EndpointId".equalsIgnoreCase(name)) {
	          selectExternalChannel.setEndpointId(Parser.readText(parser));
	        } else if ("Channel".equalsIgnoreCase(name)) {
	          // Stored as read, with no splitting or URL decoding.
	          selectExternalChannel.setChannel(Parser.readText(parser));
	        } else {
	          // Other children are skipped so the loop reaches the closing tag.
	          Parser.skip(parser);
	        }
	      }
	      // Fails if the end tag that stopped the loop is not SelectExternalChannel.
	      parser.require(XmlPullParser.END_TAG, Parser.NAMESPACE, MessageType.SelectExternalChannel.toString());

	    } catch (XmlPullParserException e) {
	      throw new ServiceException(e);
	    } catch (IOException e) {
	      throw new ServiceException(e);
	    }
	    return selectExternalChannel;
	  }
	}
