/*
 * Holds the incident net id and the conduit name for a removed conduit; Jackson maps the two
 * fields to the IncidentNetId and Name elements. It offers chained setters, null-safe two-field
 * equality and a fixed message type.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import net.dalnovan.commons.xml.MessageType;

/**
 * Tells the client that a conduit of an incident net is gone (for example a video stopped).
 */
public class RemoveIncidentNetConduit implements Message {
    @JacksonXmlProperty(localName = "IncidentNetId")
    private String mIncidentNetId;

    @JacksonXmlProperty(localName = "Name")
    private String mName;

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    /**
     * Returns this, so the id and the name can be set in one chained expression.
     */
    public RemoveIncidentNetConduit setIncidentNetId(String incidentNetId) {
        mIncidentNetId = incidentNetId;
        return this;
    }

    public String getName() {
        return mName;
    }

    public RemoveIncidentNetConduit setName(String name) {
        mName = name;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RemoveIncidentNetConduit that = (RemoveIncidentNetConduit) o;

        // Equal when both fields match, with two nulls counting as a match.
        if (mIncidentNetId != null ? !mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId != null)
            return false;
        return mName != null ? mName.equals(that.mName) : that.mName == null;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields that equals compares, so equal messages hash alike; a null field
        // adds 0.
        int result = mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RemoveIncidentNetConduit{" +
                "incidentNetId='" + mIncidentNetId + '\'' +
                ", name='" + mName + '\'' +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        // The same constant for every instance.
        return MessageType.RemoveIncidentNetConduit;
    }
}
