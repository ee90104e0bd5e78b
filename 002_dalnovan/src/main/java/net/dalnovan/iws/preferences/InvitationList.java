/*
 * Holds invitation uuids in a form that Gson and Jackson store under the name mInvitationUuids.
 */
package net.dalnovan.iws.preferences;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** List of invitation uuids. Used for persistence. */
public class InvitationList {
    @SerializedName("mInvitationUuids")
    @JsonProperty("mInvitationUuids")
    private final List<String> invitationUuids;

    public InvitationList(final List<String> invitationUuids) {
        this.invitationUuids = invitationUuids;
    }

    public final List<String> getInvitationUuids() {
        // A null field yields a fresh empty list, so callers need no null check, but items added
        // to that list are not kept.
        return invitationUuids == null ? new ArrayList<>(0) : invitationUuids;
    }
}
