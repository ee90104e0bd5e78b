/*
 * A Gson request body wrapping one Device; equality and hashing delegate to the device, so two
 * requests for equal devices are equal.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.dalnovan.eii.client.data.Device;

/**
 * Request body for world entry (POST or PUT /world/v1/world/entry), carrying the device that
 * enters under "device".
 */
public class EntryRequest {

    @SerializedName("device")
    private final Device mDevice;

    public EntryRequest(Device device) {
        // The device is stored as given, not copied, and may be null.
        mDevice = device;
    }

    public Device getDevice() {
        return mDevice;
    }

    @Override
    public String toString() {
        return "EntryRequest{" +
                "mDevice=" + mDevice +
                '}';
    }

    @Override
    public int hashCode() {
        return Objects.hash(mDevice);
    }

    @Override
    public boolean equals(Object other) {
        // instanceof also matches subclasses, and Objects.equals treats two null devices as equal.
        if (other instanceof EntryRequest) {
            EntryRequest that = (EntryRequest) other;
            return Objects.equals(this.mDevice, that.mDevice);
        }
        return false;
    }
}
