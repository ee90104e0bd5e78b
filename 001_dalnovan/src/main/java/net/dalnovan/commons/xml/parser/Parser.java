/*
 * Static helpers for walking EPSW XML with an XmlPullParser. getReaderInstance maps a message
 * child's element name to a new reader object. The read methods here start on an element's start
 * tag and return with the parser on that element's end tag, so a caller's nextTag loop moves on to
 * the next sibling. readText and skip are the building blocks. The other read methods loop over
 * children, match their names without regard to case, and pass unknown ones to skip.
 */
package net.dalnovan.commons.xml.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
import net.dalnovan.commons.xml.parser.readers.UpdateEndpointReader;
import net.dalnovan.commons.xml.parser.readers.UpdateIncidentNetConduitReader;
import net.dalnovan.commons.xml.parser.readers.UpdateIncidentNetMemberReader;
import net.dalnovan.commons.xml.parser.readers.UserMessageReader;
import net.dalnovan.commons.xml.parser.readers.ValidateTokenResponseReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * parser to read from incoming EPSW XML
 */
public abstract class Parser {
    /**
     * With a null namespace, every require call here checks only the event type and the name.
     */
    public static final String NAMESPACE = null;

    private static final String HIERARCHY = "Hierarchy";
    private static final String ATTIBUTES = "Attributes";
    private static final String ATTRIBUTE_SET = "Attr";
    private static final String OPTIONS = "Options";

    /**
     * Compares name, exactly and with case, against the toString of each MessageType constant, and
     * returns a fresh reader on every call. A null or unlisted name falls through to
     * UnfoundReaderType, which readMessage catches so it can skip the element. A new message type
     * needs its own branch here.
     */
    public static Reader getReaderInstance(String name) throws UnfoundReaderType {
        Reader reader = null;

        if (MessageType.AcceptInvitation.toString().equals(name)) {
            reader = new AcceptInvitationReader();
        } else if (MessageType.Challenge.toString().equals(name)) {
            reader = new ChallengeReader();
        } else if (MessageType.ChallengeResponse.toString().equals(name)) {
            reader = new ChallengeResponseReader();
        } else if (MessageType.ConduitAssociateControl.toString().equals(name)) {
            reader = new ConduitAssociateControlReader();
        } else if (MessageType.ConduitControlAssociationStatus.toString().equals(name)) {
            reader = new ConduitControlAssociationStatusReader();
        } else if (MessageType.ConduitDatagram.toString().equals(name)) {
            reader = new ConduitDatagramReader();
        } else if (MessageType.ConduitFlowStatus.toString().equals(name)) {
            reader = new ConduitFlowStatusReader();
        } else if (MessageType.Connect.toString().equals(name)) {
            reader = new ConnectReader();
        } else if (MessageType.CreateGlobalConduit.toString().equals(name)) {
            reader = new CreateGlobalConduitReader();
        } else if (MessageType.CreateIncidentNet.toString().equals(name)) {
            reader = new CreateIncidentNetReader();
        } else if (MessageType.CreateIncidentNetConduit.toString().equals(name)) {
            reader = new CreateIncidentNetConduitReader();
        } else if (MessageType.DatabaseTransferBegin.toString().equals(name)) {
            reader = new DatabaseTransferBeginReader();
        } else if (MessageType.DatabaseTransferComplete.toString().equals(name)) {
            reader = new DatabaseTransferCompleteReader();
        } else if (MessageType.DefineEndpoint.toString().equals(name)) {
            reader = new DefineEndpointReader();
        } else if (MessageType.DefineIncidentNet.toString().equals(name)) {
            reader = new DefineIncidentNetReader();
        } else if (MessageType.DeleteIncidentNetConduit.toString().equals(name)) {
            reader = new DeleteIncidentNetConduitReader();
        } else if (MessageType.Disconnect.toString().equals(name)) {
            reader = new DisconnectReader();
        } else if (MessageType.GetTokenResponse.toString().equals(name)) {
            reader = new GetTokenResponseReader();
        } else if (MessageType.InviteMember.toString().equals(name)) {
            reader = new InviteMemberReader();
        } else if (MessageType.KeepAliveRequest.toString().equals(name)) {
            reader = new KeepAliveRequestReader();
        } else if (MessageType.KeepAliveResponse.toString().equals(name)) {
            reader = new KeepAliveResponseReader();
        } else if (MessageType.MoveMember.toString().equals(name)) {
            reader = new MoveMemberReader();
        } else if (MessageType.RegisteredExtApp.toString().equals(name)) {
            reader = new RegisteredExtAppReader();
        } else if (MessageType.RemoveEndpoint.toString().equals(name)) {
            reader = new RemoveEndpointReader();
        } else if (MessageType.RemoveIncidentNetConduit.toString().equals(name)) {
            reader = new RemoveIncidentNetConduitReader();
        } else if (MessageType.RemoveIncidentNetMember.toString().equals(name)) {
            reader = new RemoveIncidentNetMemberReader();
        } else if (MessageType.RemoveIncidentNet.toString().equals(name)) {
            reader = new RemoveIncidentNetReader();
        } else if (MessageType.RemoveMember.toString().equals(name)) {
            reader = new RemoveMemberReader();
        } else if (MessageType.RejectInvitation.toString().equals(name)) {
            reader = new RejectInvitationReader();
        } else if (MessageType.ReportEndpoint.toString().equals(name)) {
            reader = new ReportEndpointReader();
        } else if (MessageType.RequestExternalChannelSelection.toString().equals(name)) {
            reader = new RequestExternalChannelSelectionReader();
        } else if (MessageType.Response.toString().equals(name)) {
            reader = new ResponseReader();
        } else if (MessageType.SelectExternalChannel.toString().equals(name)) {
            reader = new SelectExternalChannelReader();
        } else if (MessageType.UpdateIncidentNetConduit.toString().equals(name)) {
            reader = new UpdateIncidentNetConduitReader();
        } else if (MessageType.UpdateIncidentNetMember.toString().equals(name)) {
            reader = new UpdateIncidentNetMemberReader();
        } else if (MessageType.UpdateEndpoint.toString().equals(name)) {
            reader = new UpdateEndpointReader();
        } else if (MessageType.UserMessage.toString().equals(name)) {
            reader = new UserMessageReader();
        } else if (MessageType.ValidateTokenResponse.toString().equals(name)) {
            reader = new ValidateTokenResponseReader();
        } else {
            throw new UnfoundReaderType("no match for name " + name);
        }

        return reader;
    }

    /**
     * Reads the text of the current element; a nested element is returned as raw markup.
     */
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // An empty element such as <Name/> gives an empty string, because next() reaches its end
        // tag at once and the parser stays there.
        String result = "";
        // Called on the start tag; next() moves to the first content event. For <Name>abc</Name>
        // the result is "abc", with the parser left on </Name>.
        int type = parser.next();
        if (type == XmlPullParser.TEXT) {
            result = parser.getText();
            // Moves past the text to the element's end tag, where the caller's loop expects the
            // parser to be.
            parser.nextTag();
        } else if (type == XmlPullParser.START_TAG) {
            // skip leaves the parser on the nested element's end tag; the nextTag that follows
            // reaches the outer end tag.
            result = skip(parser);
            parser.nextTag();
        }
        return result;
    }

    /**
     * Skips the current element and its children, returning the skipped content as markup.
     */
    public static String skip(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        // Depth counts from this start tag, so calling skip anywhere else throws
        // IllegalStateException.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Start tags add one and end tags subtract one, and the loop stops on the end tag that
        // matches the first start tag. For <A><B>x</B></A>, depth goes 1, 2, 1, 0.
        int depth = 1;
        // Only element names and text are copied. Attributes are dropped and text is not
        // re-escaped, so <A x="1"><B>a&amp;b</B></A> comes back as <A><B>a&b</B></A>.
        String str = "<" + parser.getName() + ">";
        StringBuilder sb = new StringBuilder(str);
        while (depth != 0) {
            if (parser.getDepth() > 3) {
                parser.getText();
            }

            // Other events, such as comments, are passed over and add nothing to the output.
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    sb.append("<" + parser.getName() + ">");
                    depth++;
                    break;
                case XmlPullParser.TEXT:
                    String text = parser.getText();
                    if (text != null)
                        sb.append(text);
                    break;
                case XmlPullParser.END_TAG:
                    sb.append("</" + parser.getName() + ">");
                    depth--;
                    break;
            }
        }
        // The parser is left on the end tag of the skipped element.
        return sb.toString();
    }

    public static Hierarchy readHierarchy(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        String name;
        // Counts every level read so far; a Label takes the next index from this count.
        int levelCount = 0;
        parser.require(XmlPullParser.START_TAG, NAMESPACE, HIERARCHY);
        Hierarchy hierarchy = new Hierarchy();
        // nextTag passes over whitespace between children but throws on other text. After each
        // child is consumed, the first end tag it meets is the one that closes Hierarchy.
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            name = parser.getName();

            // Level1 to Level3 go to fixed indexes 0 to 2, while a Label goes to the index equal
            // to the number of levels before it. For Level1, Level2, Label the Label lands at
            // index 2; for three Labels the indexes are 0, 1 and 2.
            if (name.equalsIgnoreCase("Level1")) {
                hierarchy.addLevel(0, readText(parser));
                levelCount++;

            } else if (name.equalsIgnoreCase("Level2")) {
                hierarchy.addLevel(1, readText(parser));
                levelCount++;

            } else if (name.equalsIgnoreCase("Level3")) {
                hierarchy.addLevel(2, readText(parser));
                levelCount++;

            } else if (name.equalsIgnoreCase("Label")) {
                hierarchy.addLevel(levelCount, readText(parser));
                levelCount++;

            } else {
                // Unknown children are consumed whole so the loop can continue.
                skip(parser);
            }
        }
        // Confirms the loop stopped on the Hierarchy end tag itself.
        parser.require(XmlPullParser.END_TAG, NAMESPACE, HIERARCHY);
        return hierarchy;
    }

    public static Options readOptions(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        String name;
        parser.require(XmlPullParser.START_TAG, NAMESPACE, OPTIONS);
        Options options = new Options();
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            name = parser.getName();

            // Only VideoSetupProtocol is kept; other option elements are skipped.
            if (name.equalsIgnoreCase("VideoSetupProtocol")) {
                options.setVideoSetupProtocol(readText(parser));
            } else {
                skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, NAMESPACE, OPTIONS);
        return options;
    }

    /**
     * Reads an Attributes element holding any number of Attr children, each with a Name and a Val,
     * into one AttributeSet.
     */
    private static AttributeSet readAttributeSet(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        AttributeSet attributeSet = new AttributeSet();
        String name, attrName, attrVal;
        // The three public overloads call this method. The Attributes name is matched exactly
        // here, unlike the case-insensitive checks on its children.
        parser.require(XmlPullParser.START_TAG, NAMESPACE, ATTIBUTES);
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            name = parser.getName();
            // An Attr child is read in place; anything else inside Attributes is skipped.
            if (ATTRIBUTE_SET.equalsIgnoreCase(name)) {
                // Reset for each Attr, so a missing Name or Val reaches addAttribute as null
                // rather than as the previous entry's value.
                attrName = null;
                attrVal = null;
                parser.require(XmlPullParser.START_TAG, NAMESPACE, ATTRIBUTE_SET);
                while (parser.nextTag() != XmlPullParser.END_TAG) {
                    name = parser.getName();
                    if ("Name".equalsIgnoreCase(name)) {
                        attrName = readText(parser);
                    } else if ("Val".equalsIgnoreCase(name)) {
                        attrVal = readText(parser);
                    } else {
                        skip(parser);
                    }
                }
                // Called once per Attr after its children are read, whether or not Name and Val
                // were present.
                attributeSet.addAttribute(attrName, attrVal);
                // Checks that the inner loop stopped on the Attr end tag before the outer loop
                // continues.
                parser.require(XmlPullParser.END_TAG, NAMESPACE, ATTRIBUTE_SET);
            } else {
                skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, NAMESPACE, ATTIBUTES);
        return attributeSet;
    }

    /**
     * Copies the GeoCoords and DnD values onto the endpoint; the whole set is still returned for
     * any other attributes.
     */
    public static AttributeSet readAttributeSet(Endpoint endpoint, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        AttributeSet aset = readAttributeSet(parser);
        endpoint.setLocation(aset.getAttribute("GeoCoords"));
        endpoint.setDoNotDisturb(aset.getAttribute("DnD"));
        return aset;
    }

    /**
     * Works the same way as the Endpoint form, applied to an incident member.
     */
    public static AttributeSet readAttributeSet(IncidentMember member, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        AttributeSet aset = readAttributeSet(parser);
        member.setLocation(aset.getAttribute("GeoCoords"));
        member.setDoNotDisturb(aset.getAttribute("DnD"));
        return aset;
    }

    /**
     * Copies only GeoCoords; any DnD value stays in the returned set and is not copied.
     */
    public static AttributeSet readAttributeSet(RegisteredExtApp endpoint, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        AttributeSet aset = readAttributeSet(parser);
        endpoint.setLocation(aset.getAttribute("GeoCoords"));
        return aset;
    }

    /**
     * Reads Flow, Name and Type into a new Conduit; if a child appears twice, its last value is
     * kept.
     */
    public static Conduit readConduit(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        String name;
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "Conduit");
        Conduit conduit = new Conduit();
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            name = parser.getName();
            if ("Flow".equalsIgnoreCase(name)) {
                conduit.setFlow(readText(parser));
            } else if ("Name".equalsIgnoreCase(name)) {
                conduit.setName(readText(parser));
            } else if ("Type".equalsIgnoreCase(name)) {
                conduit.setType(readText(parser));
            } else {
                skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "Conduit");
        return conduit;
    }

    /**
     * Returns one BinaryControl per BinaryCntrl child, in document order. Without such children
     * the list is empty, and other control elements are skipped.
     */
    public static List<DevControl> readDevCntrl(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        String name;
        List<DevControl> devControls = new ArrayList<DevControl>();
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "DevCntrl");
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            name = parser.getName();
            if ("BinaryCntrl".equalsIgnoreCase(name)) {
                // The child is read in place rather than through a helper, so the inner loop must
                // end on the BinaryCntrl end tag, which the require below checks.
                parser.require(XmlPullParser.START_TAG, NAMESPACE, "BinaryCntrl");
                BinaryControl binaryControl = new BinaryControl();
                while (parser.nextTag() != XmlPullParser.END_TAG) {
                    name = parser.getName();
                    if ("Name".equalsIgnoreCase(name)) {
                        binaryControl.setName(readText(parser));
                    } else if ("Val".equalsIgnoreCase(name)) {
                        binaryControl.setVal(readText(parser));
                    } else {
                        skip(parser);
                    }
                }
                // Added after its children are read, so a BinaryCntrl without Name or Val is still
                // listed, with the matching setter never called.
                devControls.add(binaryControl);
                parser.require(XmlPullParser.END_TAG, NAMESPACE, "BinaryCntrl");
            } else {
                skip(parser);
            }
        }
        // Confirms the outer loop stopped on the DevCntrl end tag, leaving the parser where the
        // caller expects it.
        parser.require(XmlPullParser.END_TAG, NAMESPACE, "DevCntrl");
        return devControls;
    }
}
