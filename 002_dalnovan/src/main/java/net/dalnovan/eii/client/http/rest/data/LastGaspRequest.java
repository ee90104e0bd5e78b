/*
 * Carries a device identifier and its presence status as a JSON body keyed by the SerializedName
 * annotations, and equality and hash cover both fields.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.dalnovan.eii.client.data.Status;

public class LastGaspRequest {

    @SerializedName("deviceUuid")
    private final String mDeviceUuid;
    @SerializedName("presenceStatus")
    private final Status mPresence;

    public LastGaspRequest(String deviceUuid, Status presence) {
        mDeviceUuid = deviceUuid;
        mPresence = presence;
    }

    @Override
    public String toString() {
        // The device identifier is replaced by a fixed placeholder, so this string never shows it;
        // only the presence status is printed.
        return "LastGaspRequest{" +
                "mDeviceUuid='omitted" + '\'' +
                ", mPresence=" + mPresence +
                '}';
    }

    @Override
    public int hashCode() {
        return Objects.hash(mDeviceUuid, mPresence);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof LastGaspRequest) {
            LastGaspRequest that = (LastGaspRequest) other;
            return Objects.equals(this.mDeviceUuid, that.mDeviceUuid) &&
                    Objects.equals(this.mPresence, that.mPresence);
        }
        return false;
    }
}
