/*
 * Holds the metadata of a transferred file as plain string fields plus a download state, for
 * concrete subclasses to extend; getMessageType is left to them. The state can be set directly as
 * an enum or from text through a lenient parser that turns unrecognised text into UNKNOWN. equals
 * and hashCode cover every field, and equals also requires both objects to be of the same concrete
 * class. Unlike the annotated messages, this class carries no Simple XML annotations.
 */
package net.dalnovan.commons.xml.message;

public abstract class BaseFile implements Message {

    private String mIdentifier;
    private String mLocation;
    private String mTimestamp;
    private String mSourceEndpointId;
    private String mDestination;
    private String mTitle;
    /**
     * Size, progress and timestamp are kept as text exactly as given; nothing here parses or
     * range-checks them.
     */
    private String mSize;
    /**
     * Starts as UNKNOWN rather than null, so a file whose state was never set still reports a
     * state; the enum overload of setDownloadState can still store null.
     */
    private DownloadState mDownloadState = DownloadState.UNKNOWN;
    private String mStatus;
    private String mProgress;
    private String mDescription;
    private String mIncidentId;

    /**
     * Reached through either overload of setDownloadState; the text overload only ever produces
     * one of these five values.
     */
    public enum DownloadState {
        UNKNOWN,
        NOT_STARTED,
        STARTED,
        READY,
        FAILED
    }

    public String getIncidentId() {
        return mIncidentId;
    }

    public void setIncidentId(String incidentId) {
        mIncidentId = incidentId;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String mIdentifier) {
        this.mIdentifier = mIdentifier;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(String mTimestamp) {
        this.mTimestamp = mTimestamp;
    }

    public String getSourceEndpointId() {
        return mSourceEndpointId;
    }

    public void setSourceEndpointId(String mSourceEndpointId) {
        this.mSourceEndpointId = mSourceEndpointId;
    }

    public String getDestination() {
        return mDestination;
    }

    public void setDestination(String mDestination) {
        this.mDestination = mDestination;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getSize() {
        return mSize;
    }

    public void setSize(String mSize) {
        this.mSize = mSize;
    }

    public DownloadState getDownloadState() {
        return mDownloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.mDownloadState = downloadState;
    }

    /**
     * Checks the branches in order and falls back to UNKNOWN. For example "completed" and "ready"
     * both give READY, and "STARTED" gives STARTED. "not_started" gives UNKNOWN because the enum
     * name is matched case-sensitively, and null matches no branch, so it gives UNKNOWN too.
     */
    public void setDownloadState(String downloadState) {
        DownloadState state = DownloadState.UNKNOWN;
        // Accepts NotStarted in any letter case, or the enum name NOT_STARTED exactly.
        if ("NotStarted".equalsIgnoreCase(downloadState) ||
                DownloadState.NOT_STARTED.toString().equals(downloadState)) {
            state = DownloadState.NOT_STARTED;
        } else if ("Started".equalsIgnoreCase(downloadState)) {
            state = DownloadState.STARTED;
        } else if ("Completed".equalsIgnoreCase(downloadState) ||
                (DownloadState.READY.toString().equalsIgnoreCase(downloadState))) {
            state = DownloadState.READY;
        } else if ("Failed".equalsIgnoreCase(downloadState)) {
            state = DownloadState.FAILED;
        }
        // Always overwrites the previous state, so unrecognised text resets a known state to
        // UNKNOWN.
        mDownloadState = state;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getProgress() {
        return mProgress;
    }

    public void setProgress(String mProgress) {
        this.mProgress = mProgress;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    @Override
    public String toString() {
        // Lists every field for logging; the labels use the field names, m prefix included.
        return "File{" +
                "mIdentifier='" + mIdentifier + '\'' +
                ", mLocation='" + mLocation + '\'' +
                ", mTimestamp='" + mTimestamp + '\'' +
                ", mSourceEndpointId='" + mSourceEndpointId + '\'' +
                ", mDestination='" + mDestination + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mSize='" + mSize + '\'' +
                ", mDownloadState='" + mDownloadState + '\'' +
                ", mStatus='" + mStatus + '\'' +
                ", mProgress='" + mProgress + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mIncidentId='" + mIncidentId + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing getClass rather than using instanceof keeps equality symmetric: an instance of
        // one subclass never equals an instance of another, even with identical fields.
        if (o == null || getClass() != o.getClass())
            return false;

        BaseFile baseFile = (BaseFile) o;

        // Each field is compared null-aware: both null counts as a match, one null as a mismatch.
        // The state enum is handled the same way.
        if (mIdentifier != null ? !mIdentifier.equals(baseFile.mIdentifier) :
                baseFile.mIdentifier != null)
            return false;
        if (mLocation != null ? !mLocation.equals(baseFile.mLocation) :
                baseFile.mLocation != null)
            return false;
        if (mTimestamp != null ? !mTimestamp.equals(baseFile.mTimestamp) :
                baseFile.mTimestamp != null)
            return false;
        if (mSourceEndpointId != null ? !mSourceEndpointId.equals(baseFile.mSourceEndpointId) :
                baseFile.mSourceEndpointId != null)
            return false;
        if (mDestination != null ? !mDestination.equals(baseFile.mDestination) :
                baseFile.mDestination != null)
            return false;
        if (mTitle != null ? !mTitle.equals(baseFile.mTitle) :
                baseFile.mTitle != null)
            return false;
        if (mSize != null ? !mSize.equals(baseFile.mSize) :
                baseFile.mSize != null)
            return false;
        if (mDownloadState != null ? !mDownloadState.equals(baseFile.mDownloadState) :
                baseFile.mDownloadState != null)
            return false;
        if (mStatus != null ? !mStatus.equals(baseFile.mStatus) :
                baseFile.mStatus != null)
            return false;
        if (mProgress != null ? !mProgress.equals(baseFile.mProgress) :
                baseFile.mProgress != null)
            return false;
        if (mIncidentId != null ? !mIncidentId.equals(baseFile.mIncidentId) :
                baseFile.mIncidentId != null)
            return false;
        return mDescription != null ? mDescription.equals(baseFile.mDescription) :
                baseFile.mDescription == null;

    }

    @Override
    public int hashCode() {
        // Folds all twelve fields with the multiplier 31, and null fields add 0. An object whose
        // only non-null field is the default UNKNOWN state hashes to UNKNOWN's hash times 31 to
        // the fourth power, with int overflow wrapping. That value can differ between runs because
        // enum hashes are identity-based.
        int result = mIdentifier != null ? mIdentifier.hashCode() : 0;
        result = 31 * result + (mLocation != null ? mLocation.hashCode() : 0);
        result = 31 * result + (mTimestamp != null ? mTimestamp.hashCode() : 0);
        result = 31 * result + (mSourceEndpointId != null ? mSourceEndpointId.hashCode() : 0);
        result = 31 * result + (mDestination != null ? mDestination.hashCode() : 0);
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mSize != null ? mSize.hashCode() : 0);
        result = 31 * result + (mDownloadState != null ? mDownloadState.hashCode() : 0);
        result = 31 * result + (mStatus != null ? mStatus.hashCode() : 0);
        result = 31 * result + (mProgress != null ? mProgress.hashCode() : 0);
        result = 31 * result + (mDescription != null ? mDescription.hashCode() : 0);
        result = 31 * result + (mIncidentId != null ? mIncidentId.hashCode() : 0);
        return result;
    }
}
