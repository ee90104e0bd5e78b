/*
 * Wraps one or more publish requests under a presence key. The constructor copies the array, so
 * later changes the caller makes to it are not seen here. Equality and hash follow the elements of
 * the array.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class PresencePublishRequestList {

    @SerializedName("presence")
    private PresencePublishRequest[] mRequests;

    public PresencePublishRequestList(PresencePublishRequest... requests) {
        if (requests == null || requests.length == 0) {
            throw new IllegalArgumentException("You must supply at least one Presence");
        }

        mRequests = Arrays.copyOf(requests, requests.length);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mRequests);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof PresencePublishRequestList) {
            PresencePublishRequestList that = (PresencePublishRequestList) other;
            return Arrays.equals(this.mRequests, that.mRequests);
        }

        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(64);
        sb.append("{\"presence\":[");
        // Each element's JSON is appended with a trailing comma. Because the constructor forbids
        // an empty array, the last character is always a comma, and it is overwritten with the
        // closing bracket: two requests give {"presence":[a,b]}.
        for (PresencePublishRequest pr : mRequests) {
            sb.append(pr.toString()).append(',');
        }
        sb.setCharAt(sb.length() - 1, ']');
        sb.append('}');

        return sb.toString();
    }
}
