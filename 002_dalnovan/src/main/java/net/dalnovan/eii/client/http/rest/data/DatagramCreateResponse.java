/*
 * Response to a datagram creation: the new datagram's uuid plus the inherited cid.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

public class DatagramCreateResponse extends CidResponse {
    @SerializedName("uuid") private String mUuid;

    public String getUuid() {
        return mUuid;
    }
}
