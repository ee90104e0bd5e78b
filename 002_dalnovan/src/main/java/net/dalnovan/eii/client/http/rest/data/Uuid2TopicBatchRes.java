/*
 * Holds the topics list of a response, where each entry pairs a uuid with its topic string under
 * the uuid and topic keys. The accessors store and return the list and strings as they are given.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Uuid2TopicBatchRes extends CidResponse {

    @SerializedName("topics")
    private List<Uuid2Topic> mTopics;

    public List<Uuid2Topic> getTopics() {
        return mTopics;
    }

    public void setTopics(List<Uuid2Topic> topics) {
        mTopics = topics;
    }

    /**
     * One list entry, whose two fields Gson fills from the matching JSON keys.
     */
    public static class Uuid2Topic {
        @SerializedName("topic")
        private String mTopic;

        @SerializedName("uuid")
        private String mUuid;

        public String getTopic() {
            return mTopic;
        }

        public void setTopic(String topic) {
            mTopic = topic;
        }

        public String getUuid() {
            return mUuid;
        }

        public void setUuid(String uuid) {
            mUuid = uuid;
        }
    }

}
