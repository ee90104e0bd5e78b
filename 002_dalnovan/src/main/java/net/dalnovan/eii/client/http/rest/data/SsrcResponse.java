/*
 * Response carrying a single entity and its device ssrc values under entitySsrc.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

public class SsrcResponse extends CidResponse {

    @SerializedName("entitySsrc")
    private SsrcEntity mSsrcEntity;

    public SsrcEntity getSsrcEntity() {
        return mSsrcEntity;
    }
}
