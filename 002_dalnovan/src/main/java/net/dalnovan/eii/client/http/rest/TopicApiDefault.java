/*
 * Wraps the topic endpoints: looking up a topic UUID for another device, for this device or for a
 * batch of device UUIDs, and subscribing or unsubscribing this device. The two single lookups
 * share getTopicHandler, which returns only the topic UUID string, while the batch lookup returns
 * the whole Uuid2TopicBatchRes. The subscription calls POST a JSON body and report a Boolean
 * through codeRequest, each with its own status code.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.Gson;

import java.util.List;

import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.DeliveryType;
import net.dalnovan.eii.client.http.rest.data.SubscriptionBatchRequest;
import net.dalnovan.eii.client.http.rest.data.SubscriptionRequest;
import net.dalnovan.eii.client.http.rest.data.TopicUuidResponse;
import net.dalnovan.eii.client.http.rest.data.Uuid2TopicBatchReq;
import net.dalnovan.eii.client.http.rest.data.Uuid2TopicBatchRes;
import net.dalnovan.eii.client.http.rest.data.Uuid2TopicSubReq;

import okhttp3.Request;
import okhttp3.RequestBody;

public class TopicApiDefault extends BaseApi implements TopicApi {
    /**
     * Static, so every instance serializes and parses with this same Gson object.
     */
    private static Gson mGson = new Gson();

    public TopicApiDefault(ApiBundle apiBundle) {
        super(apiBundle);
    }

    /**
     * Puts the device UUID in the path, so "A" gives base + "/world/v1/world/topic/A", and reports
     * only the topic UUID string.
     */
    @Override
    public void getTopic(String uuid, Result<Error, String> result) {
        Request request = getRequestBuilder()
                            .url(getClientAuth().getDeviceRegistration().getBaseUrl() + String.format("/world/v1/world/topic/%s", uuid))
                            .get()
                            .build();
        getTopicHandler(result, request, "getTopic");
    }

    /**
     * Posts the Uuid2TopicBatchReq as JSON. On status 200 with a body, the callback receives the
     * whole parsed Uuid2TopicBatchRes.
     */
    @Override
    public void getTopic(Uuid2TopicBatchReq batch, Result<Error, Uuid2TopicBatchRes> result) {
        RequestBody body = RequestBody.create(OK_HTTP_JSON, mGson.toJson(batch));
        Request request = getRequestBuilder()
                                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + String.format("/world/v1/world/topic/batch"))
                                .post(body)
                                .build();

        asyncRequest(request, 200, (error, response) -> {
            if (error == null && response.code() == 200 && response.body() != null) {
                // Parses with a new Gson instead of the static mGson.
                Uuid2TopicBatchRes resp = new Gson().fromJson(response.body().charStream(), Uuid2TopicBatchRes.class);
                logCID(resp, request);
                result.onResult(null, resp);
            } else {
                result.onResult(error, null);
            }
        });
    }

    /**
     * Uses the fixed identity path, which carries no UUID, and the same getTopicHandler as the
     * lookup by UUID.
     */
    @Override
    public void getMyTopic(Result<Error, String> result) {
        Request request = getRequestBuilder()
                            .url(getClientAuth().getDeviceRegistration().getBaseUrl() + "/world/v1/world/topic/identity")
                            .get()
                            .build();
        getTopicHandler(result,  request, "getMyTopic");;
    }

    @Override
    public void subscribe(String topicUuid, List<DeliveryType> deliveryTypes, Result<Error, Boolean> result) {
        // The body pairs the UUID from getDevice() with the topic and the delivery types, so the
        // subscriber named in the request is this device.
        SubscriptionRequest subscriptionRequest = new SubscriptionRequest(getDevice().getDeviceUuid(), topicUuid, deliveryTypes);
        RequestBody body = RequestBody.create(OK_HTTP_JSON, mGson.toJson(subscriptionRequest));
        Request request = getRequestBuilder()
                            .url(getClientAuth().getDeviceRegistration().getBaseUrl() + "/world/v1/world/topic/subscribe")
                            .post(body)
                            .build();
        // Subscribe passes 202 to codeRequest, whereas all three unsubscribe methods pass 200.
        codeRequest(request, result, 202);
    }

    @Override
    public void unsubscribe(String topicUuid, List<DeliveryType> deliveryTypes, Result<Error, Boolean> result) {
        // Builds the same SubscriptionRequest as subscribe, with the device UUID first, and posts
        // it to the unsubscribe path.
        SubscriptionRequest subscriptionRequest = new SubscriptionRequest(getDevice().getDeviceUuid(), topicUuid, deliveryTypes);
        RequestBody body = RequestBody.create(OK_HTTP_JSON, mGson.toJson(subscriptionRequest));
        Request request = getRequestBuilder()
                            .url(getClientAuth().getDeviceRegistration().getBaseUrl() + "/world/v1/world/topic/unsubscribe")
                            .post(body)
                            .build();
        codeRequest(request, result, 200);
    }

    @Override
    public void unsubscribe(SubscriptionBatchRequest batchRequest, Result<Error, Boolean> result) {
        // The batch object is serialized as given. Unlike the single-topic calls, this method adds
        // no device UUID.
        RequestBody body = RequestBody.create(OK_HTTP_JSON, mGson.toJson(batchRequest));
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + "/world/v1/world/topic/unsubscribe/batch")
                .post(body)
                .build();
        codeRequest(request, result, 200);
    }

    @Override
    public void unsubscribe(Uuid2TopicSubReq batchUnsubUuidReq, Result<Error, Boolean> result) {
        // Posts the Uuid2TopicSubReq as given to the batch-uuid path.
        RequestBody body = RequestBody.create(OK_HTTP_JSON, mGson.toJson(batchUnsubUuidReq));
        Request request = getRequestBuilder()
                            .url(getClientAuth().getDeviceRegistration().getBaseUrl() + "/world/v1/world/topic/unsubscribe/batch-uuid")
                            .post(body)
                            .build();
        codeRequest(request, result, 200);
    }

    /**
     * A 200 response with a body is parsed into TopicUuidResponse, and only getTopicUuid() goes to
     * the callback. Any other outcome passes the error and null.
     */
    private void getTopicHandler(Result<Error, String> result, Request request, String method) {
        asyncRequest(request, 200, (error, response) -> {
            if (error == null && response.code() == 200 && response.body() != null) {
                TopicUuidResponse tur = mGson.fromJson(response.body().charStream(), TopicUuidResponse.class);
                logCID(tur, request);
                result.onResult(null, tur.getTopicUuid());
            } else {
                result.onResult(error, null);
            }
        });
    }
}
