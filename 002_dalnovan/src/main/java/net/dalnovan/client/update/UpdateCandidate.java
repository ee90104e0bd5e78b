package net.dalnovan.client.update;

import java.util.Objects;

import net.dalnovan.client.update.hash.HashType;

import org.json.JSONArray;

/**
 * Container for a potentially valid update.
 *
 */
@SuppressWarnings("checkstyle:HiddenField")
public class UpdateCandidate {
    private final String mVersion;
    private final String mReleaseType;
    private final Long mExpires;
    private final String mDirectDownloadLink;
    private final JSONArray mChanges;
    private final HashType mHashType;
    private final String mHash;
    private String mFileLocation;

    /**
     * Constructs an update candidate with all necessary info.
     *
     * @param version Version of update.
     * @param releaseType Type of Update, RELEASE, ALPHA, BETA
     * @param expires possibly null expiration date... consider this a hard stop to this version.
     * @param osDirectDownloadLink direct download link
     * @param hashType the hash type assigned to this link's hash.
     * @param hash hex-string hash from json, in this former object
     * @param changes the changelist as an easy way to hold translations.
     */
    public UpdateCandidate(String version,
                           String releaseType,
                           Long expires,
                           String osDirectDownloadLink,
                           HashType hashType,
                           String hash,
                           JSONArray changes) {

        mVersion = version;
        mReleaseType = releaseType;
        mDirectDownloadLink = osDirectDownloadLink;
        mChanges = changes;
        mHashType = hashType;
        mHash = hash;

        // values below this threshold are taken as seconds and converted to milliseconds
        final long epochMillis = 10_000_000_000L;
        // Values under 10^10 are read as seconds. For example, 1,700,000,000 becomes
        // 1,700,000,000,000 ms, while values of 10^10 or more are kept as milliseconds.
        if (expires != null && expires < epochMillis) {
            mExpires = expires * 1000L;
        } else {
            mExpires = expires;
        }
    }

    public String getHash() {
        return mHash;
    }

    public HashType getHashType() {
        return mHashType;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getReleaseType() {
        return mReleaseType;
    }

    public String getDirectDownloadLink() {
        return mDirectDownloadLink;
    }

    public String getFileLocation() {
        return mFileLocation;
    }

    public void setFileLocation(String fileLocation) {
        mFileLocation = fileLocation;
    }

    public JSONArray getChanges() {
        return mChanges;
    }

    public Long getExpires() {
        return mExpires;
    }

    public boolean isExpired() {
        // A null expiry means the candidate never expires.
        if (mExpires != null) {
            return System.currentTimeMillis() > mExpires;
        }
        return false;
    }

    @Override
    public String toString() {
        return "UpdateCandidate{"
                + "mVersion='" + mVersion + '\''
                + ", mReleaseType='" + mReleaseType + '\''
                + ", mExpires=" + mExpires + '\''
                + ", mDirectDownloadLink='" + mDirectDownloadLink + '\''
                + ", mChanges=" + mChanges
                + ", mHashType=" + (mHashType == null ? "null" : mHashType.getJavaName())
                + ", mHash='" + mHash + '\''
                + ", mFileLocation='" + mFileLocation + '\''
                + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UpdateCandidate that = (UpdateCandidate) o;
        // Versions are compared through Versions rather than as strings. Changes are compared by
        // their JSON text.
        return Versions.areEqual(getVersion(), that.getVersion())
                && Objects.equals(getReleaseType(), that.getReleaseType())
                && Objects.equals(getExpires(), that.getExpires())
                && Objects.equals(getDirectDownloadLink(), that.getDirectDownloadLink())
                && Objects.equals(getHashType(), that.getHashType())
                && Objects.equals(getHash(), that.getHash())
                && Objects.equals(
                       getChanges() != null ? getChanges().toString() : null,
                       that.getChanges() != null ? that.getChanges().toString() : null
        );
    }

    @Override
    public int hashCode() {
        return Objects.hash(
            Versions.hash(getVersion()),
            getReleaseType(),
            getExpires(),
            getDirectDownloadLink(),
            getChanges() != null ? getChanges().toString() : null,
            getHashType(),
            getHash()
        );
    }
}
