/*
 * Names an incident net, a conduit and a control as a ConduitAssociateControl message, which
 * Simple XML writes as three child elements of a ConduitAssociateControl root. The chained setters
 * fill the fields, and equals, hashCode and toString cover all three. The class has the same shape
 * as ConduitDisassociateControl and ConduitControlAssociationStatus; it differs from them only in
 * its root name, its message type and its concrete class.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ConduitAssociateControl")
public class ConduitAssociateControl implements Message, EpswMarshable {

    /**
     * All three elements are required by the annotation default, so every setter must be called
     * before writing, and reading fails if any element is missing.
     */
    @Element(name = "IncidentNetId")
    private String mIncidentNetId;

    @Element(name = "Conduit")
    private String mConduit;

    @Element(name = "Control")
    private String mControl;

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public ConduitAssociateControl setIncidentNetId(String incidentNetId) {
        mIncidentNetId = incidentNetId;
        return this;
    }

    public String getConduit() {
        return mConduit;
    }

    public ConduitAssociateControl setConduit(String conduit) {
        mConduit = conduit;
        return this;
    }

    public String getControl() {
        return mControl;
    }

    public ConduitAssociateControl setControl(String control) {
        mControl = control;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ConduitAssociateControl that = (ConduitAssociateControl) o;

        // Fields are compared in declaration order and null-aware, so two instances with all
        // fields null are equal.
        if (mIncidentNetId != null ? !mIncidentNetId.equals(that.mIncidentNetId) :
                that.mIncidentNetId != null)
            return false;
        if (mConduit != null ? !mConduit.equals(that.mConduit) :
                that.mConduit != null)
            return false;
        return mControl != null ? mControl.equals(that.mControl) :
                that.mControl == null;

    }

    @Override
    public int hashCode() {
        // Uses the same field order as equals; with only the conduit set to "a", the hash is (31 *
        // 0 + 97) * 31 + 0 = 3007.
        int result = mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
        result = 31 * result + (mConduit != null ? mConduit.hashCode() : 0);
        result = 31 * result + (mControl != null ? mControl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ConduitAssociateControl{" +
                "IncidentNetId='" + mIncidentNetId + '\'' +
                ", Conduit='" + mConduit + '\'' +
                ", Control='" + mControl + '\'' +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.ConduitAssociateControl;
    }
}
