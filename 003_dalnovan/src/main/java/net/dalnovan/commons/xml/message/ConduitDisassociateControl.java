/*
 * Carries a control value for a named conduit in an incident net and maps to the XML element
 * ConduitDisassociateControl through Jackson annotations on its three string fields. Setters
 * accept any value, including null, and return the instance for chaining. Equality, hashing and
 * toString each cover all three fields, and the message type is fixed.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

/**
 * There is no class-level JsonInclude rule here, unlike ConduitDatagram, so how null fields are
 * written depends on the mapper's configuration.
 */
@JacksonXmlRootElement(localName = "ConduitDisassociateControl")
public class ConduitDisassociateControl implements Message, EpswMarshable {

    @JacksonXmlProperty(localName = "IncidentNetId")
    private String mIncidentNetId;

    @JacksonXmlProperty(localName = "Conduit")
    private String mConduit;

    @JacksonXmlProperty(localName = "Control")
    private String mControl;

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public ConduitDisassociateControl setIncidentNetId(String incidentNetId) {
        this.mIncidentNetId = incidentNetId;
        return this;
    }

    public String getConduit() {
        return mConduit;
    }

    public ConduitDisassociateControl setConduit(String conduit) {
        this.mConduit = conduit;
        return this;
    }

    public String getControl() {
        return mControl;
    }

    public ConduitDisassociateControl setControl(String control) {
        this.mControl = control;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the three fields pairwise, where null matches only null; a subclass instance is
        // never equal, because the classes must be identical.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConduitDisassociateControl that = (ConduitDisassociateControl) o;

        if (mIncidentNetId != null ? !mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId != null)
            return false;
        if (mConduit != null ? !mConduit.equals(that.mConduit) : that.mConduit != null) return false;
        return mControl != null ? mControl.equals(that.mControl) : that.mControl == null;
    }

    @Override
    public int hashCode() {
        // Example: with only Conduit set to "a", the result is 0, then 31 * 0 + 97 = 97, then 31 *
        // 97 + 0 = 3007.
        int result = mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
        result = 31 * result + (mConduit != null ? mConduit.hashCode() : 0);
        result = 31 * result + (mControl != null ? mControl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ConduitDisassociateControl{" +
                "IncidentNetId='" + mIncidentNetId + '\'' +
                ", Conduit='" + mConduit + '\'' +
                ", Control='" + mControl + '\'' +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.ConduitDisassociateControl;
    }
}
