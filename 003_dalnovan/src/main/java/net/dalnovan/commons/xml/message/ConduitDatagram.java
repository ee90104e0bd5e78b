/*
 * Holds one datagram sent over a named conduit within an incident net, along with the sending
 * endpoint and an optional attached file object. Jackson annotations map it to and from an XML
 * element named ConduitDatagram. Each setter stores its value as given, with no checks, and
 * returns the same instance, so a message is built by chaining calls. Equality and hashing cover
 * all five fields, and the message type is a fixed constant.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

/**
 * The NON_NULL rule leaves out any field that is still null when the message is written, so an
 * unset field produces no element at all rather than an empty one.
 */
@JacksonXmlRootElement(localName = "ConduitDatagram")
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class ConduitDatagram implements Message, EpswMarshable {

    @JacksonXmlProperty(localName = "IncidentNetId")
    private String mIncidentNetId;

    @JacksonXmlProperty(localName = "SourceEndpointId")
    private String mSourceEndpointId;

    @JacksonXmlProperty(localName = "Conduit")
    private String mConduit;

    @JacksonXmlProperty(localName = "Datagram")
    private String mDatagram;

    /**
     * BaseFileMarshaller writes this field instead of the default bean serializer; the annotation
     * affects writing only.
     */
    @JacksonXmlProperty(localName = "Object")
    @JsonSerialize(using = BaseFileMarshaller.class)
    private BaseFile mObject;


    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    /**
     * Returns this so setters can be chained, e.g. new
     * ConduitDatagram().setConduit("textmsg").setDatagram("hi").
     */
    public ConduitDatagram setIncidentNetId(String incidentNetId) {
        this.mIncidentNetId = incidentNetId;
        return this;
    }

    public String getSourceEndpointId() {
        return mSourceEndpointId;
    }

    public ConduitDatagram setSourceEndpointId(String endpointId) {
        this.mSourceEndpointId = endpointId;
        return this;
    }

    public String getConduit() {
        return mConduit;
    }

    public ConduitDatagram setConduit(String conduit) {
        this.mConduit = conduit;
        return this;
    }

    public String getDatagram() {
        return mDatagram;
    }

    public ConduitDatagram setDatagram(String datagram) {
        this.mDatagram = datagram;
        return this;
    }

    public BaseFile getObject() {
        return mObject;
    }

    public ConduitDatagram setObject(BaseFile object) {
        mObject = object;
        return this;
    }

    @Override
    public String toString() {
        // When the conduit is exactly "textmsg", the datagram text is printed as "omitted", so
        // logging such a message does not show its body. For example, conduit "textmsg" with
        // datagram "hello" prints Datagram='omitted'. The literal is the receiver of equals, so a
        // null conduit causes no exception and the datagram is printed.
        return "ConduitDatagram{" +
                "IncidentNetId='" + mIncidentNetId + '\'' +
                ", SourceEndpointId='" + mSourceEndpointId + '\'' +
                ", Conduit='" + mConduit + '\'' +
                ", Datagram='" + ("textmsg".equals(mConduit) ? "omitted" : mDatagram) + '\'' +
                ", Object= " + mObject + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Two datagrams are equal only when their classes are identical and every field matches,
        // with two nulls counting as a match; the Object field is compared through BaseFile's own
        // equals.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConduitDatagram that = (ConduitDatagram) o;

        if (mIncidentNetId != null ? !mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId != null)
            return false;
        if (mSourceEndpointId != null ? !mSourceEndpointId.equals(that.mSourceEndpointId) : that.mSourceEndpointId != null)
            return false;
        if (mConduit != null ? !mConduit.equals(that.mConduit) : that.mConduit != null)
            return false;
        if (mObject != null ? !mObject.equals(that.mObject) : that.mObject != null)
            return false;
        return mDatagram != null ? mDatagram.equals(that.mDatagram) : that.mDatagram == null;
    }

    @Override
    public int hashCode() {
        // Folds the five fields in a fixed order with multiplier 31, and a null field adds 0, so
        // equal messages always get equal hashes, as equals requires.
        int result = mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
        result = 31 * result + (mSourceEndpointId != null ? mSourceEndpointId.hashCode() : 0);
        result = 31 * result + (mConduit != null ? mConduit.hashCode() : 0);
        result = 31 * result + (mDatagram != null ? mDatagram.hashCode() : 0);
        result = 31 * result + (mObject != null ? mObject.hashCode() : 0);
        return result;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.ConduitDatagram;
    }
}
