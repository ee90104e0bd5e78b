package net.dalnovan.eii.client.http.rest;

import java.util.List;

import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.eii.client.http.rest.data.SubscriptionBatchRequest;
import net.dalnovan.eii.client.http.rest.data.Uuid2TopicBatchReq;
import net.dalnovan.eii.client.http.rest.data.Uuid2TopicBatchRes;
import net.dalnovan.eii.client.http.rest.data.Uuid2TopicSubReq;

/**
 * Fetches topic UUIDs for devices and manages this device's status subscriptions. According to the
 * method docs, a lookup creates the topic the first time and returns the cached one afterwards, so
 * repeated calls for the same device yield the same topic. subscribe and the single-topic
 * unsubscribe name no device and act for the calling device. The batch unsubscribes take a
 * prepared request object. All results arrive through the Result callback.
 */
public interface TopicApi {
    /**
     * Gets the topic for another Device.
     * If this is the first time the topic for this device has been requested, then a new
     * one is generated. Otherwise an existing cached version will be returned.
     * @param deviceGroupName
     * @param result
     */
    void getTopic(String deviceGroupName, Result<Error, String> result);

    /**
     * Retrieve unique topics for each device in a batch from their UUIDs. The device UUIDs should be
     * provided as input, and the API should return the corresponding topics in an output batch.
     * If this is the first time the topic for this device has been requested, then a new
     * one is generated. Otherwise an existing cached version will be returned.
     * @param batch
     * @param result
     */
    void getTopic(Uuid2TopicBatchReq batch, Result<Error, Uuid2TopicBatchRes> result);

    /**
     * Gets the topic for this Device. If this is the first time the topic for this device
     * has been requested, then a new one is generated. Otherwise an existing cached version
     * will be returned.
     * @param result
     */
    void getMyTopic(Result<Error, String> result);

    /**
     * Causes this device to receive status callbacks for the specified topic using the specified delivery methods.
     * @param topicUuid
     * @param deliveryTypes
     * @param result
     */
    void subscribe(String topicUuid, List<DeliveryType> deliveryTypes, Result<Error, Boolean> result);

    /**
     * Unsubscribes this Device so it no longer  receives  status callbacks for the specified topic using
     * the specified delivery methods.
     * @param topicUuid
     * @param deliveryTypes
     * @param result
     */
    void unsubscribe(String topicUuid, List<DeliveryType> deliveryTypes, Result<Error, Boolean> result);

    /**
     * Unsubscribes this Device so that it no longer receives status callbacks for the specified topics.
     * @param batchRequest
     * @param result
     */
    void unsubscribe(SubscriptionBatchRequest batchRequest, Result<Error, Boolean> result);

    /**
     * Unsubscribes this Device so it no longer  receives  status callbacks for the specified Device UUIDs.
     * This API identifies the target device for which the other device wants to unsubscribe, using the target device's UUID.
     * @param batchRequest
     * @param result
     */
    void unsubscribe(Uuid2TopicSubReq batchRequest, Result<Error, Boolean> result);
}
