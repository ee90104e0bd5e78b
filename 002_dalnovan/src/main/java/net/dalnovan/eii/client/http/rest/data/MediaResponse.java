/*
 * Response carrying media items under the media key; getMedia wraps the parsed array in a new
 * mutable list on each call, so callers may edit it without touching the response.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dalnovan.eii.client.data.Media;

public class MediaResponse extends CidResponse {
    @SerializedName("media")
    private Media[] mMedia;

    public List<Media> getMedia() {
        return new ArrayList<>(Arrays.asList(mMedia));
    }
}
