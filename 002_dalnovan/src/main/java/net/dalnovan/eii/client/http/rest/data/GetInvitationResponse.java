/*
 * Response holding one invitation, either read by Gson or wrapped in code through the second
 * constructor.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import net.dalnovan.eii.client.data.Invitation;

public class GetInvitationResponse extends CidResponse {
    @SerializedName("invitation") private Invitation mInvitation;

    /**
     * Declared because the one-argument constructor removes the implicit no-argument one; Gson and
     * callers can still build an empty response.
     */
    public GetInvitationResponse() {
    }

    public GetInvitationResponse(Invitation invitation) {
        mInvitation = invitation;
    }

    public Invitation getInvitation() {
        return mInvitation;
    }
}
