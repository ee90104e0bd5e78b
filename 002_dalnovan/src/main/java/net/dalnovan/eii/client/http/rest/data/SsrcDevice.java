/*
 * Read-only JSON record pairing a device identifier with its ssrc value; it has no setters, so
 * both fields are set by deserialization.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

public class SsrcDevice {

    @SerializedName("deviceUuid")
    private String mDeviceUuid;

    @SerializedName("ssrc")
    private String mSsrc;

    public String getDeviceUuid() {
        return mDeviceUuid;
    }

    public String getSsrc() {
        return mSsrc;
    }
}
