/*
 * Maps to and from XML as an IgnoreInvitation element that names an endpoint, an incident net, a
 * reason and a nested AttributeSet. Each setter returns this, so a caller can build the message in
 * one chain. equals and hashCode aren't overridden, so two instances compare equal only when they
 * are the same object.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

@JacksonXmlRootElement(localName = "IgnoreInvitation")
public class IgnoreInvitation implements Message, EpswMarshable {
    @JacksonXmlProperty(localName = "EndpointId")
    private String mEndpointId;
    @JacksonXmlProperty(localName = "IncidentNetId")
    private String mIncidentNetId;
    @JacksonXmlProperty(localName = "Reason")
    private String mReason;
    /**
     * The nested AttributeSet is written under an Attributes element. It stays null when never
     * set, and toString then prints null.
     */
    @JacksonXmlProperty(localName = "Attributes")
    private AttributeSet mAttributes;

    public String getEndpointId() {
        return mEndpointId;
    }

    public IgnoreInvitation setEndpointId(String endpointId) {
        mEndpointId = endpointId;
        return this;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public IgnoreInvitation setIncidentNetId(String incidentNetId) {
        mIncidentNetId = incidentNetId;
        return this;
    }

    public String getReason() {
        return mReason;
    }

    public IgnoreInvitation setReason(String reason) {
        mReason = reason;
        return this;
    }

    public AttributeSet getAttributes() {
        return mAttributes;
    }

    public IgnoreInvitation setAttributes(AttributeSet attributes) {
        mAttributes = attributes;
        return this;
    }

    /**
     * Prints the AttributeSet through its own toString and without quotes, unlike the four string
     * fields.
     */
    @Override
    public String toString() {
        return "IgnoreInvitation{" +
                "mEndpointId='" + mEndpointId + '\'' +
                ", mIncidentNetId='" + mIncidentNetId + '\'' +
                ", mReason='" + mReason + '\'' +
                ", mAttributes=" + mAttributes +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.IgnoreInvitation;
    }

    /**
     * Fixed at 5 for supportedVersion, independent of every field.
     */
    @Override
    public int supportedVersion() {
        return 5;
    }
}
