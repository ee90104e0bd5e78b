/*
 * Request body naming a single invitation by its identifier, sent under invitationUuid.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

public class ReceiveInviteRequest {

    @SerializedName("invitationUuid")
    private final String mInvitationUuid;

    public ReceiveInviteRequest(String uuid) {
        mInvitationUuid = uuid;
    }
}
