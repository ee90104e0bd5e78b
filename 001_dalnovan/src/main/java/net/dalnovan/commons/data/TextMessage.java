/*
 * Mutable text message record with chained setters. It holds the sender's endpoint id, name and
 * agency, the incident net id, the message text and a timestamp. The timestamp is copied on the
 * way in and on the way out, so no caller shares the stored Date. Equality and hashing cover all
 * six fields.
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
     * Null until a date is set; getTimestamp never exposes this object itself.
     */
    private Date mTimestamp;

    public String getSourceEndpointId() {
        return mSourceEndpointId;
    }

    public TextMessage setSourceEndpointId(String sourceEndpointId) {
        this.mSourceEndpointId = sourceEndpointId;
        return this;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public TextMessage setIncidentNetId(String incidentNetId) {
        this.mIncidentNetId = incidentNetId;
        return this;
    }

    public String getMessage() {
        return mMessage;
    }

    public TextMessage setMessage(String message) {
        this.mMessage = message;
        return this;
    }

    /**
     * Returns a clone, so callers can change the result without changing the message. When no date
     * is set it returns a new Date for the current time. Two calls on an unset message can
     * therefore differ, and the result is never null, while equals and hashCode still see the null
     * field.
     */
    public Date getTimestamp() {
        if (mTimestamp != null) {
            return (Date) mTimestamp.clone();
        } else {
            return new Date();
        }
    }

    public TextMessage setTimestamp(Date date) {
        // Copies the date so later changes to the caller's object don't reach this message; null
        // clears the stored timestamp.
        if(date != null) {
            this.mTimestamp = (Date) date.clone();
        } else {
            this.mTimestamp = null;
        }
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
        if (mMessage != null ? !mMessage.equals(message.mMessage) : message.mMessage != null)
            return false;
        if (mSourceAgency != null ? !mSourceAgency.equals(message.mSourceAgency) : message.mSourceAgency != null)
            return false;
        if (mSourceEndpointName != null ? !mSourceEndpointName.equals(message.mSourceEndpointName)
                : message.mSourceEndpointName != null)
            return false;
        // Compares the stored field, not getTimestamp, so two messages without dates are equal;
        // Date.equals compares millisecond values.
        return mTimestamp != null ? mTimestamp.equals(message.mTimestamp) : message.mTimestamp == null;

    }

    /**
     * Uses the same six fields as equals in another order; Date.hashCode derives from the
     * millisecond value, so equal dates hash alike.
     */
    @Override
    public int hashCode() {
        int result = mSourceEndpointId != null ? mSourceEndpointId.hashCode() : 0;
        result = 31 * result + (mIncidentNetId != null ? mIncidentNetId.hashCode() : 0);
        result = 31 * result + (mMessage != null ? mMessage.hashCode() : 0);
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
                ", mMessage='" + mMessage + '\'' +
                ", mTimestamp=" + mTimestamp +
                '}';
    }
}
