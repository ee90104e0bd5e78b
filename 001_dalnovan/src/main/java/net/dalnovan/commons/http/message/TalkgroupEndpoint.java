/*
 * Value object for one talkgroup endpoint whose setters return this so they can be chained. Its
 * identity is the endpoint id alone.
 */
package net.dalnovan.commons.http.message;

public class TalkgroupEndpoint {
    private String mName;
    private String mEndpointId;
    private String mAgency;

    public String getName() {
        return mName;
    }

    public TalkgroupEndpoint setName(String name) {
        this.mName = name;
        return this;
    }

    public String getEndpointId() {
        return mEndpointId;
    }

    public TalkgroupEndpoint setEndpointId(String endpointId) {
        this.mEndpointId = endpointId;
        return this;
    }

    public String getAgency() {
        return mAgency;
    }

    public TalkgroupEndpoint setAgency(String agency) {
        this.mAgency = agency;
        return this;
    }

    /**
     * Name and agency are ignored: two endpoints with id "7" but different names are equal, and
     * two with null ids are equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TalkgroupEndpoint that = (TalkgroupEndpoint) o;

        return mEndpointId != null ? mEndpointId.equals(that.mEndpointId) : that.mEndpointId == null;
    }

    @Override
    public int hashCode() {
        // Hashes only the id, matching equals; a null id hashes to 0.
        return mEndpointId != null ? mEndpointId.hashCode() : 0;
    }


    @Override
    public String toString() {
        // Prints the id first, then name and agency, each quoted; unset fields print as null.
        final StringBuilder sb = new StringBuilder("TalkgroupEndpoint{");
        sb.append("endpointId='").append(mEndpointId).append('\'');
        sb.append(" name='").append(mName).append('\'');
        sb.append(" agency='").append(mAgency).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
