/*
 * Response listing invitations, read by Gson from the "invitations" array, plus the inherited cid.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dalnovan.eii.client.data.Invitation;

public class InvitesResponse extends CidResponse {
    @SerializedName("invitations") private Invitation[] mInvitations;

    public List<Invitation> getInvitations() {
        // Returns a fresh mutable list on each call; the array must be present, as Arrays.asList
        // throws on null.
        return new ArrayList<>(Arrays.asList(mInvitations));
    }
}
