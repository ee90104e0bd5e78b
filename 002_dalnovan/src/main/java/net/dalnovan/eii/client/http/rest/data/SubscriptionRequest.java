/*
 * Holds a request to subscribe one device to one topic with a set of delivery methods, which Gson
 * serializes under the SerializedName keys. The methods are copied into an array at construction
 * and handed out as a new list. Equality treats that array as unordered, and hashCode matches this
 * by hashing only its length.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class SubscriptionRequest {
    @SerializedName("deliveryMethod")
    private DeliveryType[] mDeliveryMethod;

    @SerializedName("deviceUuid")
    private String mDeviceUuid;

    @SerializedName("topicUuid")
    private String mTopicUuid;

    public SubscriptionRequest(String guid, String topicUuid, List<DeliveryType> deliveryMethod) {
        mDeviceUuid = guid;
        mTopicUuid = topicUuid;
        // toArray copies the caller's list, so later changes to that list don't reach this
        // request; a null list throws here.
        mDeliveryMethod = deliveryMethod.toArray(new DeliveryType[0]);
    }

    List<DeliveryType> getDeliveryMethod() {
        return new ArrayList<>(Arrays.asList(mDeliveryMethod));
    }

    String getDeviceUuid() {
        return mDeviceUuid;
    }

    String getTopicUuid() {
        return mTopicUuid;
    }

    @Override
    public String toString() {
        return "SubscriptionRequest{" +
                "mDeliveryMethod=" + Arrays.toString(mDeliveryMethod) +
                ", mDeviceUuid='omitted" + '\'' +
                ", mTopicUuid='" + mTopicUuid + '\'' +
                '}';
    }

    @Override
    public int hashCode() {
        return Objects.hash(mDeliveryMethod.length, mDeviceUuid, mTopicUuid);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }

        SubscriptionRequest that = (SubscriptionRequest) obj;
        return equalSet(mDeliveryMethod, that.mDeliveryMethod) &&
                Objects.equals(mDeviceUuid, that.mDeviceUuid) &&
                Objects.equals(mTopicUuid, that.mTopicUuid);
    }

    /**
     * Looks for each element of the first array in the second by reference, so with equal lengths
     * {A, B} and {B, A} match.
     */
    private <T> boolean equalSet(T[] items1, T[] items2) {
        if (items1.length != items2.length)
            return false;

        for (int i = 0; i < items1.length; i++) {
            boolean found = false;
            for (int a = 0; a < items2.length && !found; a++) {
                found |= items1[i] == items2[a];
            }
            if (!found)
                return false;
        }

        return true;
    }
}
