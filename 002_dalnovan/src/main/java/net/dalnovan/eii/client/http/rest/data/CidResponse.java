/*
 * Holds the "cid" value that Gson reads from a response body; every response class in this package
 * extends it to inherit that field.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

public class CidResponse {
    @SerializedName("cid")
    private String mCid;

    public String getCid() {
        return mCid;
    }
}
