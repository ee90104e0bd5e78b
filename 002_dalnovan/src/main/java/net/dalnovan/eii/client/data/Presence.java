/*
 * Records a device's status and location for an entity, serialized by Gson under the annotated
 * names. The constructor stamps the current time and leaves lastUpdatedAfter null, so that field
 * only gets a value through deserialization. toString treats the Geolocation.EMPTY marker
 * specially, and equality covers status, timestamp, location, device and entity uuid.
 */
package net.dalnovan.eii.client.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Presence extends UuidObject {
    @SerializedName("deviceId")
    private final String mDeviceUuid;

    @SerializedName("geolocation")
    private final Geolocation mGeolocation;

    @SerializedName("lastUpdatedAfter")
    private final String mLastUpdatedAfter;

    @SerializedName("status")
    private final Status mStatus;

    @SerializedName("timestamp")
    private final long mTimestamp;

    /**
     * Not final and not set by the constructor: it stays false unless deserialized or set through
     * setHasGeolocation.
     */
    @SerializedName("hasGeolocation")
    private boolean mHasGeolocation;

    public Presence(Status status, String deviceUuid, Geolocation place, String entityUuid) {
        super(entityUuid);
        mStatus = status;
        mDeviceUuid = deviceUuid;
        mGeolocation = place;
        // Construction time in milliseconds, so two presences built from the same arguments a
        // millisecond apart are not equal.
        mTimestamp = System.currentTimeMillis();
        mLastUpdatedAfter = null;
    }

    public String getDeviceUuid() {
        return mDeviceUuid;
    }

    public Geolocation getGeolocation() {
        return mGeolocation;
    }

    public String getLastUpdatedAfter() {
        return mLastUpdatedAfter;
    }

    public Status getStatus() {
        return mStatus;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public boolean isHasGeolocation() {
        return mHasGeolocation;
    }

    public void setHasGeolocation(boolean mHasGeolocation) {
        this.mHasGeolocation = mHasGeolocation;
    }

    @Override
    public String toString() {
        // Identity comparison with the EMPTY marker; in that case a copy is serialized with null
        // geolocation and null entity uuid, a new timestamp and hasGeolocation false, and
        // serializeNulls writes those nulls out explicitly.
        if (mGeolocation == Geolocation.EMPTY) {
            Presence request = new Presence(mStatus, mDeviceUuid, null, null);

            return new GsonBuilder().serializeNulls().create().toJson(request);
        }
        return new Gson().toJson(this);
    }

    @Override
    public int hashCode() {
        // Leaves out the uuid that equals compares, which still keeps equal objects' hashes equal
        // because the hashed fields are a subset.
        return Objects.hash(mStatus, mDeviceUuid, mGeolocation, mTimestamp);
    }

    @Override
    public boolean equals(Object other) {
        // Exact class match, so a subclass instance never equals a Presence.
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        Presence that = (Presence) other;

        return  mStatus == that.mStatus
                && mTimestamp == that.mTimestamp
                && Objects.equals(mGeolocation, that.mGeolocation)
                && Objects.equals(mDeviceUuid, that.mDeviceUuid)
                && Objects.equals(getUuid(), that.getUuid());
    }
}
