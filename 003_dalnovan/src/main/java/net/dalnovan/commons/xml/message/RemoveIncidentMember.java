/*
 * Abstract holder for the reason, incident net id and endpoint id, each mapped to an XML child
 * element of that name. It declares no root element and implements no interface, and being
 * abstract it is used only through a subclass. That subclass inherits these fields, the plain void
 * setters, and the field-based equals and hashCode.
 */
package net.dalnovan.commons.xml.message;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

public abstract class RemoveIncidentMember {

    @JacksonXmlProperty(localName = "Reason")
    private String mReason;

    @JacksonXmlProperty(localName = "IncidentNetId")
    private String mIncidentNetId;

    @JacksonXmlProperty(localName = "EndpointId")
    private String mEndpointId;

    public String getReason() {
        return mReason;
    }

    /**
     * Unlike the message classes beside it, the setters here return void, so they cannot be
     * chained.
     */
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
        // Because getClass() is compared, two different subclasses with identical field values are
        // never equal.
        if (o == null || getClass() != o.getClass()) return false;

        RemoveIncidentMember that = (RemoveIncidentMember) o;

        if (mReason != null ? !mReason.equals(that.mReason) : that.mReason != null) return false;
        if (mIncidentNetId != null ? !mIncidentNetId.equals(that.mIncidentNetId) : that.mIncidentNetId != null)
            return false;
        return mEndpointId != null ? mEndpointId.equals(that.mEndpointId) : that.mEndpointId == null;

    }

    @Override
    public int hashCode() {
        int result = mReason != null ? mReason.hashCode() : 0;
        result = 31 * result + (mIncidentNetId != null ? mIncidentNetId.hashCode() : 0);
        result = 31 * result + (mEndpointId != null ? mEndpointId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The prefix is fixed, so a subclass's toString still starts with RemoveIncidentMember
        // unless the subclass overrides this method.
        return "RemoveIncidentMember{" +
                "mReason='" + mReason + '\'' +
                ", mIncidentNetId='" + mIncidentNetId + '\'' +
                ", mEndpointId='" + mEndpointId + '\'' +
                '}';
    }
}
