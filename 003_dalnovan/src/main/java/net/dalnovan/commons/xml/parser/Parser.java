/*
 * Maps message type names to newly created reader objects and parses recurring XML sub-elements
 * (Hierarchy, Options, Attributes, Conduit, DevCntrl) from an XmlPullParser. Each read helper
 * expects the parser on its element's start tag and checks it with require. It then walks the
 * children with nextTag and returns with the parser on the matching end tag. readText and skip are
 * the building blocks: both stop on an end tag, so a caller's nextTag loop moves on to the next
 * sibling or to the parent's end tag. The only state shared across calls is the set of message
 * type names already reported as having no reader.
 */
package net.dalnovan.commons.xml.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.dalnovan.commons.data.BinaryControl;
import net.dalnovan.commons.data.DevControl;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.IncidentMember;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.UnfoundReaderType;
import net.dalnovan.commons.xml.message.AttributeSet;
import net.dalnovan.commons.xml.message.Conduit;
import net.dalnovan.commons.xml.message.Hierarchy;
import net.dalnovan.commons.xml.message.Options;
import net.dalnovan.commons.xml.message.RegisteredExtApp;
import net.dalnovan.commons.xml.parser.readers.AcceptInvitationReader;
import net.dalnovan.commons.xml.parser.readers.ChallengeReader;
import net.dalnovan.commons.xml.parser.readers.ChallengeResponseReader;
import net.dalnovan.commons.xml.parser.readers.ConduitAssociateControlReader;
import net.dalnovan.commons.xml.parser.readers.ConduitControlAssociationStatusReader;
import net.dalnovan.commons.xml.parser.readers.ConduitDatagramReader;
import net.dalnovan.commons.xml.parser.readers.ConduitFlowStatusReader;
import net.dalnovan.commons.xml.parser.readers.ConnectReader;
import net.dalnovan.commons.xml.parser.readers.CreateGlobalConduitReader;
import net.dalnovan.commons.xml.parser.readers.CreateIncidentNetConduitReader;
import net.dalnovan.commons.xml.parser.readers.CreateIncidentNetReader;
import net.dalnovan.commons.xml.parser.readers.DatabaseTransferBeginReader;
import net.dalnovan.commons.xml.parser.readers.DatabaseTransferCompleteReader;
import net.dalnovan.commons.xml.parser.readers.DefineEndpointReader;
import net.dalnovan.commons.xml.parser.readers.DefineIncidentNetReader;
import net.dalnovan.commons.xml.parser.readers.DeleteIncidentNetConduitReader;
import net.dalnovan.commons.xml.parser.readers.DisconnectReader;
import net.dalnovan.commons.xml.parser.readers.GetTokenResponseReader;
import net.dalnovan.commons.xml.parser.readers.InviteMemberReader;
import net.dalnovan.commons.xml.parser.readers.KeepAliveRequestReader;
import net.dalnovan.commons.xml.parser.readers.KeepAliveResponseReader;
import net.dalnovan.commons.xml.parser.readers.McpttAudioTxReader;
import net.dalnovan.commons.xml.parser.readers.MoveMemberReader;
import net.dalnovan.commons.xml.parser.readers.Reader;
import net.dalnovan.commons.xml.parser.readers.RegisteredExtAppReader;
import net.dalnovan.commons.xml.parser.readers.RejectInvitationReader;
import net.dalnovan.commons.xml.parser.readers.RemoveEndpointReader;
import net.dalnovan.commons.xml.parser.readers.RemoveIncidentNetConduitReader;
import net.dalnovan.commons.xml.parser.readers.RemoveIncidentNetMemberReader;
import net.dalnovan.commons.xml.parser.readers.RemoveIncidentNetReader;
import net.dalnovan.commons.xml.parser.readers.RemoveMemberReader;
import net.dalnovan.commons.xml.parser.readers.ReportEndpointReader;
import net.dalnovan.commons.xml.parser.readers.RequestExternalChannelSelectionReader;
import net.dalnovan.commons.xml.parser.readers.ResponseReader;
import net.dalnovan.commons.xml.parser.readers.SelectExternalChannelReader;
import net.dalnovan.commons.xml.parser.readers.SkipItReader;
import net.dalnovan.commons.xml.parser.readers.UpdateEndpointReader;
import net.dalnovan.commons.xml.parser.readers.UpdateIncidentNetConduitReader;
import net.dalnovan.commons.xml.parser.readers.UpdateIncidentNetMemberReader;
import net.dalnovan.commons.xml.parser.readers.UserMessageReader;
import net.dalnovan.commons.xml.parser.readers.ValidateTokenResponseReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class Parser
{
	/**
	 * With a null namespace, XmlPullParser.require skips the namespace check and compares only
	 * event type and element name.
	 */
	public static final String NAMESPACE = null;
	private static final String HIERARCHY = "Hierarchy";
	private static final String ATTIBUTES = "Attributes";
	private static final String ATTRIBUTE_SET = "Attr";
	private static final String OPTIONS = "Options";
	/**
	 * A concurrent key set, so several threads parsing at once can record unknown type names.
	 * Entries are only added, never removed, so each distinct unknown name stays in it for the
	 * life of the class.
	 */
	private static final Set<String>  MISSING_READERS = ConcurrentHashMap.newKeySet();
		
	
	/**
	 * Compares the name against each MessageType constant's toString text with case-sensitive
	 * equals and returns a new reader on every call. A name matching no branch throws
	 * UnfoundReaderType the first time and returns a SkipItReader after that. A null name matches
	 * no branch, and the ConcurrentHashMap key set throws NullPointerException when it looks up
	 * null.
	 */
	public static Reader getReaderInstance( String messageType ) throws UnfoundReaderType
	{
		Reader reader = null;
		
		if( MessageType.AcceptInvitation.toString().equals( messageType ) )
		{
			reader = new AcceptInvitationReader();
		}
		else if( MessageType.Challenge.toString().equals( messageType ) )
		{
			reader = new ChallengeReader();
		}
		else if( MessageType.ChallengeResponse.toString().equals( messageType ) )
		{
			reader = new ChallengeResponseReader();
		}
		else if( MessageType.ConduitAssociateControl.toString().equals( messageType ) )
		{
			reader = new ConduitAssociateControlReader();
		}
		else if( MessageType.ConduitControlAssociationStatus.toString().equals( messageType ) )
		{
			reader = new ConduitControlAssociationStatusReader();
		}
		else if( MessageType.ConduitDatagram.toString().equals( messageType ) )
		{
			reader = new ConduitDatagramReader();
		}
		else if( MessageType.ConduitFlowStatus.toString().equals( messageType ) )
		{
			reader = new ConduitFlowStatusReader();
		}
		else if( MessageType.Connect.toString().equals( messageType ) )
		{
			reader = new ConnectReader();
		}
		else if( MessageType.CreateGlobalConduit.toString().equals( messageType ) )
		{
			reader = new CreateGlobalConduitReader();
		}
		else if( MessageType.CreateIncidentNet.toString().equals( messageType ) )
		{
			reader = new CreateIncidentNetReader();
		}
		else if( MessageType.CreateIncidentNetConduit.toString().equals( messageType ) )
		{
			reader = new CreateIncidentNetConduitReader();
		}
		else if( MessageType.DatabaseTransferBegin.toString().equals( messageType ) )
		{
			reader = new DatabaseTransferBeginReader();
		}
		else if( MessageType.DatabaseTransferComplete.toString().equals( messageType ) )
		{
			reader = new DatabaseTransferCompleteReader();
		}
		else if( MessageType.DefineEndpoint.toString().equals( messageType ) )
		{
			reader = new DefineEndpointReader();
		}
		else if( MessageType.DefineIncidentNet.toString().equals( messageType ) )
		{
			reader = new DefineIncidentNetReader();
		}
		else if( MessageType.DeleteIncidentNetConduit.toString().equals( messageType ) )
		{
			reader = new DeleteIncidentNetConduitReader();
		}
		else if( MessageType.Disconnect.toString().equals( messageType ) )
		{
			reader = new DisconnectReader();
		}
		else if( MessageType.GetTokenResponse.toString().equals( messageType ) )
		{
			reader = new GetTokenResponseReader();
		}
		else if( MessageType.InviteMember.toString().equals( messageType ) )
		{
			reader = new InviteMemberReader();
		}
		else if( MessageType.KeepAliveRequest.toString().equals( messageType ) )
		{
			reader = new KeepAliveRequestReader();
		}
		else if( MessageType.KeepAliveResponse.toString().equals( messageType ) )
		{
			reader = new KeepAliveResponseReader();
		}
		else if( MessageType.MoveMember.toString().equals( messageType ) )
		{
			reader = new MoveMemberReader();
		}
		else if( MessageType.RegisteredExtApp.toString().equals( messageType ) )
		{
			reader = new RegisteredExtAppReader();
		}
		else if( MessageType.RemoveEndpoint.toString().equals( messageType ) )
		{
			reader = new RemoveEndpointReader();
		}
		else if( MessageType.RemoveIncidentNetConduit.toString().equals( messageType ) )
		{
			reader = new RemoveIncidentNetConduitReader();
		}
		else if( MessageType.RemoveIncidentNetMember.toString().equals( messageType ) )
		{
			reader = new RemoveIncidentNetMemberReader();
		}
		else if( MessageType.RemoveIncidentNet.toString().equals( messageType ) )
		{
			reader = new RemoveIncidentNetReader();
		}
		else if( MessageType.RemoveMember.toString().equals( messageType ) )
		{
			reader = new RemoveMemberReader();
		}
		else if( MessageType.RejectInvitation.toString().equals( messageType ) )
		{
			reader = new RejectInvitationReader();
		}
		else if( MessageType.ReportEndpoint.toString().equals( messageType ) )
		{
			reader = new ReportEndpointReader();
		}
		else if( MessageType.RequestExternalChannelSelection.toString().equals( messageType ) )
		{
			reader = new RequestExternalChannelSelectionReader();
		}
		else if( MessageType.Response.toString().equals( messageType ) )
		{
			reader = new ResponseReader();
		}
		else if( MessageType.SelectExternalChannel.toString().equals( messageType ) )
		{
			reader = new SelectExternalChannelReader();
		}
		else if( MessageType.UpdateIncidentNetConduit.toString().equals( messageType ) )
		{
			reader = new UpdateIncidentNetConduitReader();
		}
		else if( MessageType.UpdateIncidentNetMember.toString().equals( messageType ) )
		{
			reader = new UpdateIncidentNetMemberReader();
		}
		else if( MessageType.UpdateEndpoint.toString().equals( messageType ) )
		{
			reader = new UpdateEndpointReader();
		}
		else if( MessageType.UserMessage.toString().equals( messageType ) ) 
		{
			reader = new UserMessageReader();
		}
		else if( MessageType.ValidateTokenResponse.toString().equals( messageType ) )
		{
			reader = new ValidateTokenResponseReader();
		}
		else if( MessageType.MCPTTAudioTx.toString().equals( messageType ) )
		{
			reader = new McpttAudioTxReader();
		}
		else
		{
			// Only the first occurrence of an unknown type is reported; later ones are skipped silently
			if( ! MISSING_READERS.contains( messageType ) )
			{
				// The name is stored before the exception is thrown, so the next call with the
				// same name takes the SkipItReader path instead of throwing again.
				MISSING_READERS.add( messageType );
				throw new UnfoundReaderType( "NO MATCH FOR MESSAGE TYPE (Subsequent will be ignored): " + messageType );
			}
			reader = new SkipItReader( messageType );
		}
		return reader;
	}

	
	/**
	 * Reads the content of the element whose start tag is current and ends on an end tag. An empty
	 * element such as <Name/> returns "" and leaves the parser on its own end tag. Text content is
	 * returned as is. A child element is returned as the markup that skip rebuilds.
	 */
	public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		String result = "";
		int next = parser.next();
		if (next == XmlPullParser.TEXT) {
			result = parser.getText();
			// For <Name>abc</Name>, next gives TEXT "abc", and nextTag then moves onto </Name>.
			// nextTag throws XmlPullParserException if it meets non-whitespace text or anything
			// other than a tag.
			parser.nextTag();
		} else if (next == XmlPullParser.START_TAG) {
			// skip stops on the child's end tag, and nextTag then advances one tag further.
			result = skip(parser);
			parser.nextTag();
		}

		return result;
	}

	/**
	 * Consumes the current element and all of its descendants, ending on its matching end tag. It
	 * rebuilds the content as text from tag names and text only. Attributes are dropped, and an
	 * empty element comes out as a start and end pair. For example, <a x="1"><b>hi</b></a> returns
	 * "<a><b>hi</b></a>". It throws IllegalStateException unless the current event is START_TAG.
	 */
	public static String skip(XmlPullParser parser) throws XmlPullParserException, IOException
	{
	    if( parser.getEventType() != XmlPullParser.START_TAG )
	    	throw new IllegalStateException();
	    
	    StringBuilder sb = new StringBuilder( "<" + parser.getName() + ">" );

	    // Counts open elements: 1 for the start tag already consumed, plus 1 for each nested
	    // start, minus 1 for each end. It reaches 0 exactly on the end tag that closes the
	    // starting element. Other event types, such as comments, leave the depth unchanged.
	    int depth = 1;
	    while( depth != 0 ) 
	    {
	    	if( parser.getDepth() > 3 )
	    		parser.getText();
	    	
	    	switch( parser.next() ) 
	    	{
	    	case XmlPullParser.START_TAG:
	    		sb.append( "<" + parser.getName() + ">" );
	    		depth++;
	    		break;
	    	case XmlPullParser.END_TAG:
	    		sb.append( "</" + parser.getName() + ">" );
	    		depth--;
	    		break;
	    	case XmlPullParser.TEXT:
	    		String val = parser.getText();
	    		if( val != null )
	    			sb.append( val );
	    		break;
	    	}
	    }
	    
	    return sb.toString();
	}

	/**
	 * Builds a Hierarchy from Level1, Level2 and Level3 children, which go to fixed indexes 0, 1
	 * and 2. Each Label child goes to an index equal to the number of recognised children before
	 * it. Element names are matched case-insensitively. Any other child is skipped and does not
	 * count.
	 */
	public static Hierarchy readHierarchy(XmlPullParser parser) throws IOException, XmlPullParserException 
	{
		parser.require(XmlPullParser.START_TAG, NAMESPACE, HIERARCHY);

		Hierarchy h = new Hierarchy();
		int numTags = 0;

		while (parser.nextTag() != XmlPullParser.END_TAG) 
		{
			boolean matched = true;
			String name = parser.getName();
			if( name.equalsIgnoreCase( "Level1" ) )
				h.addLevel(0, readText( parser ) );
			else if( name.equalsIgnoreCase( "Level2" ) )
				h.addLevel(1, readText( parser ) );
			else if( name.equalsIgnoreCase( "Level3" ) )
				h.addLevel(2, readText( parser ) );
			else if( name.equalsIgnoreCase( "Label" ) )
				h.addLevel(numTags, readText( parser ) );
			else
				matched = false;
			
			// Example: Level1 then Label puts the label at index 1, while Label, Label, Label
			// fills indexes 0, 1 and 2. A Level2 placed after two Labels writes index 1, the same
			// index the second Label used.
			if( matched )
				++numTags;
			else
				skip( parser );
		}

		parser.require(XmlPullParser.END_TAG, NAMESPACE, HIERARCHY);

		return h;
	}
	
	/**
	 * Only VideoSetupProtocol is read, matched case-insensitively. Every other child is consumed
	 * by skip, so unknown options are ignored rather than rejected.
	 */
	public static Options readOptions(XmlPullParser parser) throws IOException, XmlPullParserException 
	{
		parser.require(XmlPullParser.START_TAG, NAMESPACE, OPTIONS);

		Options opt = new Options();

		while (parser.nextTag() != XmlPullParser.END_TAG) 
		{
			boolean matched = true;
			String name = parser.getName();
			if( name.equalsIgnoreCase( "VideoSetupProtocol" ) )
				opt.setVideoSetupProtocol( readText( parser ) );
			else
				matched = false;
			
			if( ! matched )
				skip( parser );
		}

		parser.require(XmlPullParser.END_TAG, NAMESPACE, OPTIONS);

		return opt;
	}

	/**
	 * Reads an Attributes element whose Attr children each hold a Name and a Val. Other children
	 * at either level are skipped. The outer require checks the element name exactly, while child
	 * names are compared case-insensitively.
	 */
	private static AttributeSet readAttributeSet(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		parser.require(XmlPullParser.START_TAG, NAMESPACE, ATTIBUTES );

		AttributeSet attributeSet = new AttributeSet();

		while (parser.nextTag() != XmlPullParser.END_TAG) 
		{
			String name = parser.getName();
			if (ATTRIBUTE_SET.equalsIgnoreCase(name)) 
			{
				parser.require(XmlPullParser.START_TAG, NAMESPACE, ATTRIBUTE_SET);
				// Reset for each Attr. A missing Name or Val reaches addAttribute as null. If
				// either appears twice, the later one wins, and the order of Name and Val does not
				// matter.
				String key = null;
				String value = null;
				while (parser.nextTag() != XmlPullParser.END_TAG) 
				{
					name = parser.getName();
					if ("Name".equalsIgnoreCase(name)) 
						key = readText( parser );
					else if ("Val".equalsIgnoreCase(name)) 
						value = readText( parser );
					else 
						skip(parser);
				}
				// The attribute is added only after the inner loop has stopped on </Attr>, so each
				// Attr contributes exactly one addAttribute call.
				attributeSet.addAttribute( key, value );
				parser.require(XmlPullParser.END_TAG, NAMESPACE, ATTRIBUTE_SET );
			} 
			else 
			{
				skip(parser);
			}
		}
		
		parser.require(XmlPullParser.END_TAG, NAMESPACE, ATTIBUTES );
		
		return attributeSet;
	}

	/**
	 * Parses the Attributes element, copies the GeoCoords and DnD values onto the endpoint, and
	 * returns the full set so the caller can read the other attributes. The parser must be on the
	 * Attributes start tag.
	 */
	public static AttributeSet readAttributeSet(Endpoint ep, XmlPullParser parser ) throws IOException, XmlPullParserException
	{
		AttributeSet attrs = readAttributeSet( parser );
		ep.setLocation( attrs.getAttribute( "GeoCoords" ) );
		ep.setDoNotDisturb( attrs.getAttribute( "DnD" ) );
		return attrs;
	}
	
	/**
	 * Copies GeoCoords and DnD onto the incident member, the same way as the Endpoint overload.
	 */
	public static AttributeSet readAttributeSet(IncidentMember im, XmlPullParser parser ) throws IOException, XmlPullParserException
	{
		AttributeSet attrs = readAttributeSet( parser );
		im.setLocation( attrs.getAttribute( "GeoCoords" ) );
		im.setDoNotDisturb( attrs.getAttribute( "DnD" ) );
		return attrs;
	}
	
	/**
	 * Copies only GeoCoords, because this overload sets location and no do-not-disturb value.
	 */
	public static AttributeSet readAttributeSet( RegisteredExtApp endpoint, XmlPullParser parser ) throws IOException, XmlPullParserException
	{
		AttributeSet attrs = readAttributeSet( parser );
		endpoint.setLocation( attrs.getAttribute( "GeoCoords" ) );
		return attrs;
	}
	
	public static Conduit readConduit(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		// The Conduit element name must match exactly. Its Flow, Name and Type children are
		// matched case-insensitively, and a repeated child overwrites the earlier value.
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "Conduit");

		Conduit conduit = new Conduit();

		while (parser.nextTag() != XmlPullParser.END_TAG) 
		{
			String name;
			name = parser.getName();
			if ("Flow".equalsIgnoreCase(name)) 
				conduit.setFlow( readText( parser ) );
			else if ("Name".equalsIgnoreCase(name)) 
				conduit.setName( readText( parser ) );
			else if ("Type".equalsIgnoreCase(name)) 
				conduit.setType( readText( parser ) );
			else 
				skip( parser );
		}

		parser.require(XmlPullParser.END_TAG, NAMESPACE, "Conduit");

		return conduit;
	}
	
	/**
	 * Collects one BinaryControl per BinaryCntrl child, in document order. Other children are
	 * skipped, so a DevCntrl element with no BinaryCntrl children returns an empty list.
	 */
	public static List<DevControl> readDevCntrl(XmlPullParser parser) throws IOException, XmlPullParserException 
	{
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "DevCntrl");

		List<DevControl> cntrls = new ArrayList<>();

		while (parser.nextTag() != XmlPullParser.END_TAG) 
		{
			String name = parser.getName();

			if ("BinaryCntrl".equalsIgnoreCase(name)) 
			{
				parser.require(XmlPullParser.START_TAG, NAMESPACE, "BinaryCntrl");
				BinaryControl cntrl = new BinaryControl();
				while (parser.nextTag() != XmlPullParser.END_TAG) {
					name = parser.getName();
					if ("Name".equalsIgnoreCase(name)) {
						cntrl.setName( readText( parser ) );
					} else if ("Val".equalsIgnoreCase(name)) {
						cntrl.setVal( readText( parser ) );
					} else {
						skip(parser);
					}
				}
				// The control is added even when Name or Val is missing, in which case its setters
				// are simply never called.
				cntrls.add( cntrl );
				parser.require(XmlPullParser.END_TAG, NAMESPACE, "BinaryCntrl");

			} else {
				skip(parser);
			}
		}

		parser.require(XmlPullParser.END_TAG, NAMESPACE, "DevCntrl");
	
		return cntrls;
	}
	
}
