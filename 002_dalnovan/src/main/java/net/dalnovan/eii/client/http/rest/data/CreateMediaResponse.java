/*
 * Response to a media creation: the "media" object read by Gson, plus the inherited cid.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import net.dalnovan.eii.client.data.Media;

public class CreateMediaResponse extends CidResponse {
    @SerializedName("media") private Media mMedia;

    public Media getMedia() {
        return mMedia;
    }
}
