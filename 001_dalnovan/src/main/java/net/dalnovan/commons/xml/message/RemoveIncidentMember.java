/*
 * Abstract base holding the fields shared by messages that remove an endpoint from an incident
 * net: an optional Reason plus IncidentNetId and EndpointId, which Simple XML treats as required
 * by default. It has no @Root and does not implement Message. Its setters return void, unlike the
 * chaining setters of the other messages here.
 */
package net.dalnovan.commons.xml.message;

import org.simpleframework.xml.Element;

public abstract class RemoveIncidentMember {

    @Element(name = "Reason", required = false)
    private String mReason;

    @Element(name = "IncidentNetId")
    private String mIncidentNetId;

    @Element(name = "EndpointId")
    private String mEndpointId;

    public String getReason() {
        return mReason;
    }

    public void setReason(String mReason) {
        this.mReason = mReason;
    }

    public String getIncidentNetId() {
        return mIncidentNetId;
    }

    public void setIncidentNetId(String mIncidentNetId) {
        this.mIncidentNetId = mIncidentNetId;
    }

    public String getEndpointId() {
        return mEndpointId;
    }

    public void setEndpointId(String mEndpointId) {
        this.mEndpointId = mEndpointId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, two different subclasses holding the same three values are
        // not equal.
        if (o == null || getClass() != o.getClass()) return false;

        RemoveIncidentMember that = (RemoveIncidentMember) o;

        if (mReason != null ? !mReason.equals(that.mReason) : that.mReason != null) return false;
        if (mIncidentNetId != null ? !mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId != null)
            return false;
        return mEndpointId != null ? mEndpointId.equals(that.mEndpointId) : that.mEndpointId == null;

    }

    @Override
    public int hashCode() {
        // Hashes reason, net id and endpoint id in that order with factor 31 and 0 for null,
        // covering exactly the fields equals compares.
        int result = mReason != null ? mReason.hashCode() : 0;
        result = 31 * result + (mIncidentNetId != null ? mIncidentNetId.hashCode() : 0);
        result = 31 * result + (mEndpointId != null ? mEndpointId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RemoveIncidentMember{" +
                "mReason='" + mReason + '\'' +
                ", mIncidentNetId='" + mIncidentNetId + '\'' +
                ", mEndpointId='" + mEndpointId + '\'' +
                '}';
    }
}
