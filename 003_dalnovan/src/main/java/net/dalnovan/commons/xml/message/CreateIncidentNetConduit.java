/*
 * Outgoing XML message, rooted at the CreateIncidentNetConduit element, that names an incident
 * net, a conduit name and type, and a description. Callers fill it through chained setters. The
 * EpswMarshable marker and getMessageType let the marshalling code serialize it and tag it with
 * its type. Equality and hashing cover all four fields.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.marshall.EpswMarshable;

/**
 * Asks the server to add a conduit to an incident net; used to start sharing own video, with the
 * SDP as the description.
 */
@JacksonXmlRootElement(localName = "CreateIncidentNetConduit")
public class CreateIncidentNetConduit implements Message, EpswMarshable {
    /**
     * Every field is a plain string with no checks. A null is kept as it is and takes part in
     * equals as a value.
     */
    @JacksonXmlProperty(localName = "IncidentNetId")
    private String mIncidentNetId;

    @JacksonXmlProperty(localName = "Name")
    private String mName;

    @JacksonXmlProperty(localName = "Type")
    private String mType;

    @JacksonXmlProperty(localName = "Description")
    private String mDescription;

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public CreateIncidentNetConduit setIncidentNetId(String incidentNetId) {
        mIncidentNetId = incidentNetId;
        return this;
    }

    public String getName() {
        return mName;
    }

    public CreateIncidentNetConduit setName(String name) {
        mName = name;
        return this;
    }

    public String getType() {
        return mType;
    }

    public CreateIncidentNetConduit setType(String type) {
        mType = type;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    public CreateIncidentNetConduit setDescription(String description) {
        mDescription = description;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CreateIncidentNetConduit that = (CreateIncidentNetConduit) o;

        // Null-safe comparison: two nulls match, but a null and a value do not; the remaining
        // fields follow the same pattern.
        if (mIncidentNetId != null ? !mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId != null)
            return false;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        if (mType != null ? !mType.equals(that.mType) : that.mType != null) return false;
        return mDescription != null ? mDescription.equals(that.mDescription) : that.mDescription == null;
    }

    @Override
    public int hashCode() {
        // Folds the same four fields as equals with 31, so objects that are equal hash alike.
        // Changing any field changes the hash, so do not mutate an instance while it is held in a
        // hash set or used as a map key.
        int result = mIncidentNetId != null ? mIncidentNetId.hashCode() : 0;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        result = 31 * result + (mDescription != null ? mDescription.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Includes the description verbatim, which can make the string long.
        return "CreateIncidentNetConduit{" +
                "incidentNetId='" + mIncidentNetId + '\'' +
                ", name='" + mName + '\'' +
                ", type='" + mType + '\'' +
                ", description='" + mDescription + '\'' +
                '}';
    }

    @Override
    public MessageType getMessageType() {
        // Fixed per class and independent of the field values.
        return MessageType.CreateIncidentNetConduit;
    }
}
