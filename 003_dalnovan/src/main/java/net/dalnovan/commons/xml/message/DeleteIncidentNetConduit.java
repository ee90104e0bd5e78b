/*
 * Outgoing XML message, rooted at DeleteIncidentNetConduit, that identifies a conduit by incident
 * net id and name only. It has chained setters, two-field value equality and a fixed message type
 * for the marshalling code.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

/**
 * Asks the server to remove a conduit from an incident net; used to stop sharing own video.
 */
@JacksonXmlRootElement(localName = "DeleteIncidentNetConduit")
public class DeleteIncidentNetConduit implements Message, EpswMarshable {
    @JacksonXmlProperty(localName = "IncidentNetId")
    private String mIncidentNetId;

    @JacksonXmlProperty(localName = "Name")
    private String mName;

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    /**
     * Returns this, so a request can be built in one chained expression.
     */
    public DeleteIncidentNetConduit setIncidentNetId(String incidentNetId) {
        mIncidentNetId = incidentNetId;
        return this;
    }

    public String getName() {
        return mName;
    }

    public DeleteIncidentNetConduit setName(String name) {
        mName = name;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeleteIncidentNetConduit that = (DeleteIncidentNetConduit) o;

        // Equality checks only the net id and the name, null-safe, so two requests for the same
        // conduit compare equal.
        if (mIncidentNetId != null ? !mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId != null)
            return false;
        return mName != null ? mName.equals(that.mName) : that.mName == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals with the multiplier 31; a null field contributes 0.
        int result = mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DeleteIncidentNetConduit{" +
                "incidentNetId='" + mIncidentNetId + '\'' +
                ", name='" + mName + '\'' +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        // Returns the same constant for every instance, whatever the fields hold.
        return MessageType.DeleteIncidentNetConduit;
    }
}
