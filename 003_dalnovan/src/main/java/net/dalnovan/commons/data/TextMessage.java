/*
 * A text message posted to an incident net, recording the source endpoint, its name and agency,
 * the message body and a timestamp. Setters return the same instance for chaining. Because Date is
 * mutable, the timestamp is copied on both set and get, so callers can never change the stored
 * value through a shared reference. When no timestamp is stored, the getter reports the current
 * time instead of null. Equality and hashing cover all six fields and use the stored timestamp
 * field, not the getter. toString leaves out the message body.
 */
package net.dalnovan.commons.data;

import java.util.Date;

public class TextMessage {
    private String mSourceEndpointId;
    private String mSourceEndpointName;
    private String mSourceAgency;
    private String mIncidentNetId;
    private String mMessage;
    /**
     * Null means no timestamp has been set; the getter hides this by reporting the current time.
     */
    private Date mTimestamp;

    public String getSourceEndpointId() {
        return mSourceEndpointId;
    }

    public TextMessage setSourceEndpointId(String sourceEndpointId) {
        mSourceEndpointId = sourceEndpointId;
        return this;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public TextMessage setIncidentNetId(String incidentNetId) {
        mIncidentNetId = incidentNetId;
        return this;
    }

    public String getMessage() {
        return mMessage;
    }

    public TextMessage setMessage(String message) {
        mMessage = message;
        return this;
    }

    public Date getTimestamp() {
        // Returns a copy so changes by the caller do not reach this object. When unset, each call
        // builds a fresh Date for the current moment, so two calls can return different times.
        if (mTimestamp != null)
            return (Date) mTimestamp.clone();
        else
            return new Date();
    }

    public TextMessage setTimestamp(Date timestamp) {
        // Stores a copy so later changes to the caller's Date do not alter this message; null
        // clears the field.
        if (timestamp != null)
            mTimestamp = (Date) timestamp.clone();
        else
            mTimestamp = null;
        return this;
    }

    public String getSourceAgency() {
        return mSourceAgency;
    }

    public TextMessage setSourceAgency(String agency) {
        mSourceAgency = agency;
        return this;
    }

    public String getSourceEndpointName() {
        return mSourceEndpointName;
    }

    public TextMessage setSourceEndpointName(String endpointName) {
        mSourceEndpointName = endpointName;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TextMessage message = (TextMessage) o;

        if (mSourceEndpointId != null ? !mSourceEndpointId.equals(message.mSourceEndpointId) : message.mSourceEndpointId != null)
            return false;
        if (mIncidentNetId != null ? !mIncidentNetId.equals(message.mIncidentNetId) : message.mIncidentNetId != null)
            return false;
        if (mMessage != null ? !mMessage.equals(message.mMessage) : message.mMessage != null) return false;
        if (mSourceAgency != null ? !mSourceAgency.equals(message.mSourceAgency) : message.mSourceAgency != null)
            return false;
        if (mSourceEndpointName != null ? !mSourceEndpointName.equals(message.mSourceEndpointName) : message.mSourceEndpointName != null)
            return false;
        // Compares the raw field, so two messages with no timestamp and otherwise equal fields are
        // equal, even though their getters report different current times.
        if (mTimestamp != null ? !mTimestamp.equals(message.mTimestamp) : message.mTimestamp != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mSourceEndpointId != null ? mSourceEndpointId.hashCode() : 0;
        result = 31 * result + (mIncidentNetId != null ? mIncidentNetId.hashCode() : 0);
        result = 31 * result + (mMessage != null ? mMessage.hashCode() : 0);
        // The raw timestamp field is hashed, matching equals; an unset timestamp adds 0.
        result = 31 * result + (mTimestamp != null ? mTimestamp.hashCode() : 0);
        result = 31 * result + (mSourceAgency != null ? mSourceAgency.hashCode() : 0);
        result = 31 * result + (mSourceEndpointName != null ? mSourceEndpointName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TextMessage{" +
                "mSourceEndpointId='" + mSourceEndpointId + '\'' +
                ", mSourceEndpointName='" + mSourceEndpointName + '\'' +
                ", mSourceAgency='" + mSourceAgency + '\'' +
                ", mIncidentNetId='" + mIncidentNetId + '\'' +
                ", mMessage='omitted" + '\'' +
                ", mTimestamp=" + mTimestamp +
                '}';
    }
}
