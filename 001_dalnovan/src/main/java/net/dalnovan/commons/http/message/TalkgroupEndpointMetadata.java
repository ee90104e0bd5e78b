/*
 * Per-endpoint counters and flags held in a value object whose setters return this so calls can be
 * chained. Equality and hashing depend only on the endpoint id, so two records with the same id
 * but different counts compare equal.
 */
package net.dalnovan.commons.http.message;

public class TalkgroupEndpointMetadata {
    private String mEndpointId;
    /**
     * The six active and inactive counters start at 0 explicitly; mEpChannels also starts at 0 and
     * mEpVnic at false by Java defaults, while mEndpointId and mStatus start null.
     */
    private int mAdhocActive = 0;
    private int mAdhocInactive = 0;
    private int mEpChannels;
    /**
     * Free text that is stored as given; nothing here checks or parses it.
     */
    private String mStatus;
    private boolean mEpVnic;
    private int mManagedActive = 0;
    private int mManagedInactive = 0;
    private int mPanicActive = 0;
    private int mPanicInactive = 0;

    public String getEndpointId() {
        return mEndpointId;
    }

    public TalkgroupEndpointMetadata setEndpointId(String endpointId) {
        this.mEndpointId = endpointId;
        return this;
    }

    public int getAdhocActive() {
        return mAdhocActive;
    }

    /**
     * Setters store any int as given, including negative values; nothing here ties an active count
     * to its inactive count.
     */
    public TalkgroupEndpointMetadata setAdhocActive(int adhocActive) {
        this.mAdhocActive = adhocActive;
        return this;
    }

    public int getAdhocInactive() {
        return mAdhocInactive;
    }

    public TalkgroupEndpointMetadata setAdhocInactive(int adhocInactive) {
        this.mAdhocInactive = adhocInactive;
        return this;
    }

    public int getEpChannels() {
        return mEpChannels;
    }

    public TalkgroupEndpointMetadata setEpChannels(int epChannels) {
        this.mEpChannels = epChannels;
        return this;
    }

    public String getStatus() {
        return mStatus;
    }

    public TalkgroupEndpointMetadata setStatus(String status) {
        this.mStatus = status;
        return this;
    }

    public boolean isEpVnic() {
        return mEpVnic;
    }

    public TalkgroupEndpointMetadata setEpVnic(boolean epVnic) {
        this.mEpVnic = epVnic;
        return this;
    }

    public int getManagedActive() {
        return mManagedActive;
    }

    public TalkgroupEndpointMetadata setManagedActive(int managedActive) {
        this.mManagedActive = managedActive;
        return this;
    }

    public int getManagedInactive() {
        return mManagedInactive;
    }

    public TalkgroupEndpointMetadata setManagedInactive(int managedInactive) {
        this.mManagedInactive = managedInactive;
        return this;
    }

    public int getPanicActive() {
        return mPanicActive;
    }

    public TalkgroupEndpointMetadata setPanicActive(int panicActive) {
        this.mPanicActive = panicActive;
        return this;
    }

    public int getPanicInactive() {
        return mPanicInactive;
    }

    public TalkgroupEndpointMetadata setPanicInactive(int panicInactive) {
        this.mPanicInactive = panicInactive;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TalkgroupEndpointMetadata that = (TalkgroupEndpointMetadata) o;

        // Only the id is compared, so a record updated with new counts still equals its older
        // copy; a HashSet already holding that copy would not add it again.
        return mEndpointId != null ? mEndpointId.equals(that.mEndpointId) : that.mEndpointId == null;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the id's hash, or 0 when the id is null.
        return mEndpointId != null ? mEndpointId.hashCode() : 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TalkgroupEndpointMetadata{");
        // Labels use the field names with their m prefix; mEpChannels is printed in quotes
        // although it is an int, and mStatus prints null when unset.
        sb.append("mEndpointId='").append(mEndpointId).append('\'');
        sb.append(", mAdhocActive=").append(mAdhocActive);
        sb.append(", mAdhocInactive=").append(mAdhocInactive);
        sb.append(", mEpChannels='").append(mEpChannels).append('\'');
        sb.append(", mStatus='").append(mStatus).append('\'');
        sb.append(", mEpVnic=").append(mEpVnic);
        sb.append(", mManagedActive=").append(mManagedActive);
        sb.append(", mManagedInactive=").append(mManagedInactive);
        sb.append(", mPanicActive=").append(mPanicActive);
        sb.append(", mPanicInactive=").append(mPanicInactive);
        sb.append('}');
        return sb.toString();
    }
}
