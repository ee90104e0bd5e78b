/*
 * Channel record filled by Gson. The JSON keys channelNumber and channelName map to mId and mName,
 * which have no setters.
 */
package net.dalnovan.eii.client.event.invite;

import com.google.gson.annotations.SerializedName;

public class ResourceChannel {
    @SerializedName("channelNumber")
    private String mId;
    @SerializedName("channelName")
    private String mName;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
