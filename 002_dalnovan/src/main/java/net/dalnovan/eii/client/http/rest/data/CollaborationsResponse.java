/*
 * Response listing collaborations, read by Gson from the "collaborations" array, plus the
 * inherited cid.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dalnovan.eii.client.data.Collaboration;

public class CollaborationsResponse extends CidResponse {
    @SerializedName("collaborations") private Collaboration[] mCollaborations;

    public List<Collaboration> getCollaborations() {
        // Returns a new mutable list on each call, so callers can change it without touching the
        // response; the array must have been present in the JSON, as Arrays.asList throws on a
        // null array.
        return new ArrayList<>(Arrays.asList(mCollaborations));
    }
}
