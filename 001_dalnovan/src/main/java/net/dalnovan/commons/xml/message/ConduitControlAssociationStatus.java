/*
 * Holds the same incident net, conduit and control strings as the associate and disassociate
 * messages, but as a ConduitControlAssociationStatus message with no Simple XML annotations.
 * Setters return the instance for chaining, and equals, hashCode and toString cover all three
 * fields.
 */
package net.dalnovan.commons.xml.message;

import net.dalnovan.commons.xml.MessageType;

public class ConduitControlAssociationStatus implements Message {

    /**
     * No field has a default, so an unset field stays null, and toString then prints null inside
     * the quotes.
     */
    private String mIncidentNetId;

    private String mConduit;

    private String mControl;

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public ConduitControlAssociationStatus setIncidentNetId(String incidentNetId) {
        mIncidentNetId = incidentNetId;
        return this;
    }

    public String getConduit() {
        return mConduit;
    }

    public ConduitControlAssociationStatus setConduit(String conduit) {
        mConduit = conduit;
        return this;
    }

    public String getControl() {
        return mControl;
    }

    public ConduitControlAssociationStatus setControl(String control) {
        mControl = control;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Requires the same concrete class, so a status never equals an associate or disassociate
        // message that carries identical strings.
        if (o == null || getClass() != o.getClass())
            return false;

        ConduitControlAssociationStatus that = (ConduitControlAssociationStatus) o;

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
        // The multiplier makes the order of fields matter, so swapping the conduit and control
        // values generally changes the hash even though the same strings are present.
        int result = mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
        result = 31 * result + (mConduit != null ? mConduit.hashCode() : 0);
        result = 31 * result + (mControl != null ? mControl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ConduitControlAssociationStatus{" +
                "IncidentNetId='" + mIncidentNetId + '\'' +
                ", Conduit='" + mConduit + '\'' +
                ", Control='" + mControl + '\'' +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.ConduitControlAssociationStatus;
    }
}
