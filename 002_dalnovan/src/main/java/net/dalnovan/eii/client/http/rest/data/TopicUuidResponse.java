/*
 * A Gson response body with one topic UUID, which is null when the key is missing from the JSON.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

/**
 * Response carrying the UUID of one topic under "topicUuid".
 */
public class TopicUuidResponse extends CidResponse {
    @SerializedName("topicUuid") private String mTopicUuid;

    public String getTopicUuid() {
        return mTopicUuid;
    }
}
