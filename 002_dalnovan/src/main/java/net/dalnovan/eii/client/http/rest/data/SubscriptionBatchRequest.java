/*
 * Body that sends several subscription requests together under the subscriptions key; the getter
 * and setter share the list reference rather than copying it.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubscriptionBatchRequest {

    @SerializedName("subscriptions")
    private List<SubscriptionRequest> mSubscriptions;

    public List<SubscriptionRequest> getSubscriptions() {
        return mSubscriptions;
    }
    public void setSubscriptions(List<SubscriptionRequest> subscriptions) {
        mSubscriptions = subscriptions;
    }
}
