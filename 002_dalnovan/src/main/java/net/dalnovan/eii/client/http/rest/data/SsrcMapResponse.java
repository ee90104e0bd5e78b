/*
 * Response carrying the ssrcMap list of entities with their devices, returned as parsed, without
 * copying.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SsrcMapResponse extends CidResponse {

    @SerializedName("ssrcMap")
    private List<SsrcEntity> mSsrc;

    public List<SsrcEntity> getSsrc() {
        return mSsrc;
    }
}
