/*
 * Describes a request to play a tone sequence on an endpoint within an incident net, bound by
 * Simple XML to the SendDTMFDigits element laid out in the comment below. The root name and
 * MessageType.SendDTMFDigits spell DTMF in upper case while the class is named SendDtmfDigits, so
 * the XML name and the class name differ in the case of those letters. Setters return this, and
 * equality covers all three fields.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 *  <SendDTMFDigits>
 *      <IncidentNetId>...</IncidentNetId>
 *      <EndpointId>...</EndpointId>
 *      <ToneSequence>...</ToneSequence>
 *  </SendDTMFDigits>
 */
@Root(name = "SendDTMFDigits")
public class SendDtmfDigits implements Message, EpswMarshable {

    /**
     * Like the other required Simple elements here, a null value stops the object from being
     * written and a missing element stops it from being read.
     */
    @Element(name = "IncidentNetId")
    private String mIncidentNetId;

    @Element(name = "EndpointId")
    private String mEndpointId;

    /**
     * The tone sequence is kept as the raw string passed in; nothing here checks which characters
     * it holds.
     */
    @Element(name = "ToneSequence")
    private String mToneSequence;

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public SendDtmfDigits setIncidentNetId(final String incidentNetId) {
        mIncidentNetId = incidentNetId;
        return this;
    }

    public String getEndpointId() {
        return mEndpointId;
    }

    public SendDtmfDigits setEndpointId(final String endpointId) {
        mEndpointId = endpointId;
        return this;
    }

    public String getToneSequence() {
        return mToneSequence;
    }

    public SendDtmfDigits setToneSequence(final String toneSequence) {
        mToneSequence = toneSequence;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SendDtmfDigits that = (SendDtmfDigits) o;

        if (mIncidentNetId != null ? !mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId != null)
            return false;
        if (mEndpointId != null ? !mEndpointId.equals(that.mEndpointId) : that.mEndpointId != null) return false;
        return mToneSequence != null ? mToneSequence.equals(that.mToneSequence) : that.mToneSequence == null;

    }

    @Override
    public int hashCode() {
        // With all three fields null the hash is 0. An endpoint id of "a" alone gives 97 after the
        // second step, and the last step multiplies that by 31, giving 3007.
        int result = mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
        result = 31 * result + (mEndpointId != null ? mEndpointId.hashCode() : 0);
        result = 31 * result + (mToneSequence != null ? mToneSequence.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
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
