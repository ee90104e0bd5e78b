/*
 * Response for a single collaboration: the "collaboration" object read by Gson, plus the inherited
 * cid.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import net.dalnovan.eii.client.data.Collaboration;

public class CollaborationResponse extends CidResponse {
    @SerializedName("collaboration") private Collaboration mCollaboration;

    public Collaboration getCollaboration() {
        return mCollaboration;
    }
}
