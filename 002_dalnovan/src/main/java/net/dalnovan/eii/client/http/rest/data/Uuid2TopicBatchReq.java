/*
 * Holds the UUID list sent under the uuids key; the getter and setter pass the same list object
 * through without copying it.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Uuid2TopicBatchReq {

    @SerializedName(value = "uuids")
    private List<String> mUuids;

    public List<String> getUuids() {
        return mUuids;
    }

    public void setUuids(List<String> uuids) {
        mUuids = uuids;
    }

}
