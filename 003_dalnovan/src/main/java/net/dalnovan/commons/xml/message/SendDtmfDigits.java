/*
 * Models the SendDTMFDigits XML message: a tone sequence addressed to one endpoint in an incident
 * net. The Java class is spelled SendDtmfDigits, but the root element and the MessageType constant
 * use SendDTMFDigits. Chained setters fill the three strings. equals and hashCode read the fields
 * directly rather than through getters, in the order incident net, endpoint, tone sequence.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

@JacksonXmlRootElement(localName = "SendDTMFDigits")
public class SendDtmfDigits implements Message, EpswMarshable {
    @JacksonXmlProperty(localName = "IncidentNetId")
    private String mIncidentNetId;

    @JacksonXmlProperty(localName = "EndpointId")
    private String mEndpointId;

    /**
     * The tone sequence is stored as one opaque string; no character set or length is enforced
     * here.
     */
    @JacksonXmlProperty(localName = "ToneSequence")
    private String mToneSequence;

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public SendDtmfDigits setIncidentNetId(String incidentNetId) {
        mIncidentNetId = incidentNetId;
        return this;
    }

    public String getEndpointId() {
        return mEndpointId;
    }

    public SendDtmfDigits setEndpointId(String endpointId) {
        mEndpointId = endpointId;
        return this;
    }

    public String getToneSequence() {
        return mToneSequence;
    }

    public SendDtmfDigits setToneSequence(String toneSequence) {
        mToneSequence = toneSequence;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass() test keeps subclass instances unequal to this class even when the fields
        // match.
        if (o == null || getClass() != o.getClass()) return false;

        SendDtmfDigits that = (SendDtmfDigits) o;

        if (mIncidentNetId != null ? !mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId != null)
            return false;
        if (mEndpointId != null ? !mEndpointId.equals(that.mEndpointId) : that.mEndpointId != null) return false;
        return mToneSequence != null ? mToneSequence.equals(that.mToneSequence) : that.mToneSequence == null;

    }

    @Override
    public int hashCode() {
        // All-null fields give 0. With only toneSequence "1" set (hash 49), the result is 49,
        // because that field is added last with no further multiply.
        int result = mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
        result = 31 * result + (mEndpointId != null ? mEndpointId.hashCode() : 0);
        result = 31 * result + (mToneSequence != null ? mToneSequence.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Labels use the XML element spellings (IncidentNetId, EndpointId, ToneSequence) rather
        // than the lower-case style of the sibling classes.
        return "SendDtmfDigits{" +
                "IncidentNetId='" + mIncidentNetId + '\'' +
                ", EndpointId='" + mEndpointId + '\'' +
                ", ToneSequence='" + mToneSequence + '\'' +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.SendDTMFDigits;
    }
}
