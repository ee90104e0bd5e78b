/*
 * Builds the body that publishes one presence update. Status and geolocation come from a Presence
 * and are combined with the device, a list of contexts and the current time. toString produces the
 * JSON that is sent, with a separate path that writes the geolocation fields as explicit nulls
 * when it is the shared empty value.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

import net.dalnovan.eii.client.data.Device;
import net.dalnovan.eii.client.data.Geolocation;
import net.dalnovan.eii.client.data.Presence;
import net.dalnovan.eii.client.data.PresenceContext;
import net.dalnovan.eii.client.data.Status;

public class PresencePublishRequest {

    @SerializedName("device")
    private Device mDevice;

    @SerializedName("geolocation")
    private Geolocation mGeolocation;

    @SerializedName("status")
    private Status mStatus;

    /**
     * Milliseconds since the epoch, taken when the object is built, so two requests made from the
     * same inputs at different moments are unequal.
     */
    @SerializedName("timestamp")
    private long mTimestamp;

    @SerializedName("contexts")
    private List<PresenceContext> mContexts;

    public PresencePublishRequest(Presence presence, Device device, List<PresenceContext> contexts) {
        mDevice = device;
        mGeolocation = presence.getGeolocation();
        mStatus = presence.getStatus();
        mTimestamp = System.currentTimeMillis();
        // At least one context is required, and a null or empty list throws. The list is kept as
        // given, not copied.
        if (contexts != null && !contexts.isEmpty()) {
            mContexts = contexts;
        } else {
            throw new IllegalArgumentException("You must supply at least one context");
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof PresencePublishRequest) {
            PresencePublishRequest that = (PresencePublishRequest) other;
            return Objects.equals(this.mContexts, that.mContexts) &&
                    Objects.equals(this.mDevice, that.mDevice) &&
                    Objects.equals(this.mGeolocation, that.mGeolocation) &&
                    Objects.equals(this.mStatus, that.mStatus) &&
                    this.mTimestamp == that.mTimestamp;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mDevice, mGeolocation, mStatus, mTimestamp, mContexts);
    }

    @Override
    public String toString() {
        // The check compares by reference against the shared EMPTY instance, so an equal but
        // separate geolocation takes the normal path.
        if (mGeolocation == Geolocation.EMPTY) {
            // empty geolocation: rebuild with null geolocation fields and serialize nulls so they are kept
            Presence nullGeo = new Presence(mStatus, mDevice.getDeviceUuid(), null, null);
            PresencePublishRequest req = new PresencePublishRequest(nullGeo, mDevice, mContexts);
            return new GsonBuilder().serializeNulls().create().toJson(req);
        }

        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
