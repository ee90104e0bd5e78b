/*
 * Presence query for an explicit set of endpoints, sent under entityDevicePairs; the varargs array
 * is copied, so passing no endpoints gives an empty array.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import net.dalnovan.eii.client.data.Endpoint;
import net.dalnovan.eii.client.data.PresenceContext;

public class PresenceRequestByEndpoint extends PresenceGetRequest {

    @SerializedName("entityDevicePairs")
    private final Endpoint[] mEndpoints;

    public PresenceRequestByEndpoint(PresenceContext context, Endpoint... endpoints) {
        super(context);
        mEndpoints = Arrays.copyOf(endpoints, endpoints.length);
    }
}
