/*
 * Holds a batch of subscription entries sent under the subscriptions key. Each entry names a
 * device UUID, a uuid and its delivery methods. Unlike SubscriptionRequest, the methods here stay
 * a list and there is no topicUuid field. The accessors pass references through as given, so a
 * caller that edits a list after setting it also changes the request.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Uuid2TopicSubReq {

    @SerializedName("subscriptions")
    private List<Uuid2Topic> mSubscriptions;

    public List<Uuid2Topic> getSubscriptions() {
        return mSubscriptions;
    }

    public void setSubscriptions(List<Uuid2Topic> subscriptions) {
        mSubscriptions = subscriptions;
    }

    public static class Uuid2Topic {
        @SerializedName("deliveryMethod")
        private List<DeliveryType> mDeliveryMethod;

        @SerializedName("deviceUuid")
        private String mDeviceUuid;

        @SerializedName("uuid")
        private String mUuid;

        public List<DeliveryType> getDeliveryMethod() {
            return mDeliveryMethod;
        }

        public void setDeliveryMethod(List<DeliveryType> deliveryMethod) {
            mDeliveryMethod = deliveryMethod;
        }

        public String getDeviceUuid() {
            return mDeviceUuid;
        }

        public void setDeviceUuid(String deviceUuid) {
            mDeviceUuid = deviceUuid;
        }

        public String getUuid() {
            return mUuid;
        }

        public void setUuid(String uuid) {
            mUuid = uuid;
        }

    }

}
