/*
 * Read-only JSON record linking an entity identifier to its devices, each a SsrcDevice read from
 * deviceSsrc; the getter returns the parsed list itself.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SsrcEntity {

    @SerializedName("entityUuid")
    private String mEntityUuid;

    @SerializedName("deviceSsrc")
    private List<SsrcDevice> mDeviceList;

    public String getEntityUuid() {
        return mEntityUuid;
    }

    public List<SsrcDevice> getDeviceList() {
        return mDeviceList;
    }
}
