/*
 * Carries a payload over a conduit within an incident net, stamped with the sending endpoint's id.
 * The three identifiers are required XML elements. The payload may be a text datagram, a nested
 * BaseFile under an Object element, both or neither, since both are optional. Setters return the
 * instance for chaining, and equality compares the nested file through BaseFile.equals.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ConduitDatagram")
public class ConduitDatagram implements Message, EpswMarshable {

    /**
     * Required by the annotation default; a missing IncidentNetId, SourceEndpointId or Conduit
     * element makes reading fail.
     */
    @Element(name = "IncidentNetId")
    private String mIncidentNetId;

    @Element(name = "SourceEndpointId")
    private String mSourceEndpointId;

    @Element(name = "Conduit")
    private String mConduit;

    /**
     * Optional, so a null datagram is left out of the written XML instead of causing an error.
     */
    @Element(name = "Datagram", required = false)
    private String mDatagram;

    /**
     * Declared as the abstract BaseFile, so any non-null value is an instance of one of its
     * subclasses; it is optional like the datagram.
     */
    @Element(name = "Object", required = false)
    private BaseFile mObject;

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public ConduitDatagram setIncidentNetId(String incidentNetId) {
        mIncidentNetId = incidentNetId;
        return this;
    }

    public String getSourceEndpointId() {
        return mSourceEndpointId;
    }

    public ConduitDatagram setSourceEndpointId(String endpointId) {
        mSourceEndpointId = endpointId;
        return this;
    }

    public String getConduit() {
        return mConduit;
    }

    public ConduitDatagram setConduit(String conduit) {
        mConduit = conduit;
        return this;
    }

    public String getDatagram() {
        return mDatagram;
    }

    public ConduitDatagram setDatagram(String datagram) {
        mDatagram = datagram;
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
        return "ConduitDatagram{" +
                "IncidentNetId='" + mIncidentNetId + '\'' +
                ", SourceEndpointId='" + mSourceEndpointId + '\'' +
                ", Conduit='" + mConduit + '\'' +
                ", Datagram='" + mDatagram + '\'' +
                ", Object= " + mObject + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ConduitDatagram that = (ConduitDatagram) o;

        if (mIncidentNetId != null ? !mIncidentNetId.equals(that.mIncidentNetId) :
                that.mIncidentNetId != null)
            return false;
        if (mSourceEndpointId != null ? !mSourceEndpointId.equals(that.mSourceEndpointId) :
                that.mSourceEndpointId != null)
            return false;
        if (mConduit != null ? !mConduit.equals(that.mConduit) :
                that.mConduit != null)
            return false;
        // Delegates to BaseFile.equals, so both files must be of the same subclass and match on
        // every file field, download state included.
        if (mObject != null ? !mObject.equals(that.mObject) :
                that.mObject != null)
            return false;
        return mDatagram != null ? mDatagram.equals(that.mDatagram) :
                that.mDatagram == null;

    }

    @Override
    public int hashCode() {
        int result = mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
        result = 31 * result + (mSourceEndpointId != null ? mSourceEndpointId.hashCode() : 0);
        result = 31 * result + (mConduit != null ? mConduit.hashCode() : 0);
        result = 31 * result + (mDatagram != null ? mDatagram.hashCode() : 0);
        // The nested file's hash is folded in last, so a change to any of its fields normally
        // changes the datagram's hash as well.
        result = 31 * result + (mObject != null ? mObject.hashCode() : 0);
        return result;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.ConduitDatagram;
    }
}
