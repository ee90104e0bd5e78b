/*
 * Response to the entry call: the device uuid, the ICE server list and a selector path, plus the
 * inherited cid. toString masks the device uuid for logs, while toJson writes every field.
 * Equality and hashing rest on the device uuid alone.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class EntryResponse extends CidResponse {
    @SerializedName("deviceUuid") private String mDeviceUuid;
    @SerializedName("iceServerList") private IceServer[] mIceServerList;
    @SerializedName("selectorPath") private List<String> mSelectorPath;

    public String getDeviceUuid() {
        return mDeviceUuid;
    }

    public List<IceServer> getIceServers() {
        // Returns a fresh mutable copy; the ICE server array must be present, as Arrays.asList
        // throws on null.
        return new ArrayList<>(Arrays.asList(mIceServerList));
    }

    public List<String> getSelectorPath() {
        // A missing selector path yields an empty list rather than null, and the result is always
        // a copy the caller may change.
        return new ArrayList<>(mSelectorPath == null ? new ArrayList<>(0) : mSelectorPath);
    }

    @Override
    public String toString() {
        // Hides the device uuid; the ICE entries print through IceServer.toString, which hides
        // their credentials as well.
        return "EntryResponse{" +
            "mDeviceUuid='omitted'" +
            ", mIceServerList=" + Arrays.toString(mIceServerList) +
            ", mSelectorPath=" + mSelectorPath +
            '}';
    }

    public String toJson() {
        // Unlike toString, this writes the device uuid and the raw ICE credentials.
        return new Gson().toJson(this);
    }

    @Override
    public int hashCode() {
        // Only the device uuid counts, matching equals, so responses with different ICE lists are
        // still equal.
        return Objects.hashCode(mDeviceUuid);
    }

    @Override
    public boolean equals(Object other) {
        if ((other == null) || (other.getClass() != getClass())) {
            return false;
        }

        EntryResponse that = (EntryResponse) other;

        return (Objects.equals(this.mDeviceUuid, that.mDeviceUuid));
    }
}
