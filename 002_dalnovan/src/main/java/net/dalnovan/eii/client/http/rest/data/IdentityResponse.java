/*
 * Response holding the identity that Gson reads under "identity", plus the inherited cid.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import net.dalnovan.eii.client.data.Identity;

public class IdentityResponse extends CidResponse {
    @SerializedName("identity") private Identity mIdentity;

    public Identity getIdentity() {
        return mIdentity;
    }
}
