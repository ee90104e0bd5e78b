/*
 * Response holding the invitation that Gson reads under "invitation", plus the inherited cid.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import net.dalnovan.eii.client.data.Invitation;

public class InviteResponse extends CidResponse {
    @SerializedName("invitation") private Invitation mInvitation;

    public Invitation getInvitation() {
        return mInvitation;
    }
}
