/*
 * Holds one update offer as six values fixed at construction: a version, a release type, an
 * integer order, a download link, a hash string and a JSON array of changes. The getters return
 * the stored values as given. The equals, hashCode and toString methods cover all six, so two
 * candidates built from the same data compare equal.
 */
package net.dalnovan.iws_desktop_context.backend.update;

import org.json.JSONArray;

public class UpdateCandidate {

    private final String mVersion;
    private final String mReleaseType;
    private final int mUpdateOrder;
    private final String mDirectDownloadLink;
    private final JSONArray mChanges;
    private final String mShaHash;

    /**
     * Parameters run order, version, release type, link, hash, then changes, which differs from
     * the field order above, so callers must match positions. Nothing is checked or copied here.
     */
    public UpdateCandidate(int updateOrder, String version, String releaseType, String osDirectDownloadLink, String shaHash, JSONArray changes) {
        mVersion = version;
        mReleaseType = releaseType;
        mUpdateOrder = updateOrder;
        mDirectDownloadLink = osDirectDownloadLink;
        mChanges = changes;
        mShaHash = shaHash;
    }

    public String getShaHash() {
        return mShaHash;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getReleaseType() {
        return mReleaseType;
    }

    public int getUpdateOrder() {
        return mUpdateOrder;
    }

    public String getDirectDownloadLink() {
        return mDirectDownloadLink;
    }

    /**
     * Returns the same array instance the constructor received, so changing its contents changes
     * what equals and hashCode see for this object.
     */
    public JSONArray getChanges() {
        return mChanges;
    }

    @Override
    public String toString() {
        return "UpdateCandidate{" +
                "mVersion='" + mVersion + '\'' +
                ", mReleaseType='" + mReleaseType + '\'' +
                ", mUpdateOrder=" + mUpdateOrder +
                ", mDirectDownloadLink='" + mDirectDownloadLink + '\'' +
                ", mChanges=" + mChanges +
                ", mShaHash='" + mShaHash + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UpdateCandidate that = (UpdateCandidate) o;

        if (mUpdateOrder != that.mUpdateOrder) return false;
        if (mVersion != null ? !mVersion.equals(that.mVersion) : that.mVersion != null)
            return false;
        if (mReleaseType != null ? !mReleaseType.equals(that.mReleaseType) : that.mReleaseType != null)
            return false;
        if (mDirectDownloadLink != null ? !mDirectDownloadLink.equals(that.mDirectDownloadLink) : that.mDirectDownloadLink != null)
            return false;
        // JSONArray.similar compares the arrays element by element rather than by identity, so two
        // candidates parsed separately from the same JSON still match.
        if (mChanges != null ? !mChanges.similar(that.mChanges) : that.mChanges != null)
            return false;
        return mShaHash != null ? mShaHash.equals(that.mShaHash) : that.mShaHash == null;

    }

    @Override
    public int hashCode() {
        // Worked example: with every reference field null and order 5, result goes 0, 0, 5, 155,
        // 4805, then 31 * 4805 = 148955.
        int result = mVersion != null ? mVersion.hashCode() : 0;
        result = 31 * result + (mReleaseType != null ? mReleaseType.hashCode() : 0);
        result = 31 * result + mUpdateOrder;
        result = 31 * result + (mDirectDownloadLink != null ? mDirectDownloadLink.hashCode() : 0);
        // Hashes the array's text form, so the hash follows its contents in the same way similar
        // does in equals.
        result = 31 * result + (mChanges != null ? mChanges.toString().hashCode() : 0);
        result = 31 * result + (mShaHash != null ? mShaHash.hashCode() : 0);
        return result;
    }
}
