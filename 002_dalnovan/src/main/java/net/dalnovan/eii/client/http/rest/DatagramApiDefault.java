/*
 * Sends datagrams to the datagram service's edge endpoints and reads them back. Each URL is built
 * from the device registration's base URL, and each request goes through the inherited
 * asyncRequest with 200 as the expected code. add posts one datagram as JSON and reports the UUID
 * the server assigned. getSince and getRange differ only in their URL path and share
 * responseHandler, which parses a DatagramListResponse. Results reach the caller only through the
 * Result callback, with either the error or the value set to null.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.List;

import net.dalnovan.eii.client.data.Datagram;
import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.DatagramCreateResponse;
import net.dalnovan.eii.client.http.rest.data.DatagramListResponse;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

public class DatagramApiDefault extends BaseApi implements DatagramApi {

    public DatagramApiDefault(ApiBundle bundle) {
        super(bundle);
    }

    @Override
    public void add(Datagram datagram, Result<Error, String> result) {
        // StringUtils.isBlank treats null, empty and whitespace-only values alike, so any of them
        // is replaced with the user id from the decoded ID token. This changes the caller's
        // Datagram before it is serialized, so the JSON that is sent always carries a creator.
        if (StringUtils.isBlank(datagram.getCreatorUuid())) {
            datagram.setCreatorUuid(getClientAuth().getToken().getIdTokenDecoded().getUserId());
        }
        final RequestBody body = RequestBody.create(OK_HTTP_JSON, new Gson().toJson(datagram));
        okhttp3.Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() +
                         "/datagram/v1/datagram/edge")
                .post(body)
                .build();
        asyncRequest(request,
                HttpURLConnection.HTTP_OK,
                (error, response) -> {
                    // Success needs a null error, a status of exactly 200 and a present body; any
                    // other outcome forwards the error the callback received, with a null UUID.
                    if (error == null &&
                            response.code() == HttpURLConnection.HTTP_OK &&
                            response.body() != null) {
                        final DatagramCreateResponse dcr =
                                new Gson().fromJson(response.body().charStream(), DatagramCreateResponse.class);
                        logCID(dcr, request);
                        result.onResult(null, dcr.getUuid());
                    } else {
                        result.onResult(error, null);
                    }
                });

    }

    @Override
    public void getSince(String mediaUuid, long startTime, Result<Error, List<Datagram>> result) {
        // For mediaUuid "m1" and startTime 1000, the path is /datagram/v1/datagram/edge/m1/1000.
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() +
                        String.format("/datagram/v1/datagram/edge/%s/%d", mediaUuid, startTime))
                .get()
                .build();
        responseHandler(request, result);
    }

    @Override
    public void getRange(String mediaUuid, long startTime, long endTime,
                         Result<Error, List<Datagram>> result) {
        // Same path as getSince with endTime appended, for example
        // /datagram/v1/datagram/edge/m1/1000/2000.
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() +
                        String.format("/datagram/v1/datagram/edge/%s/%d/%d",
                                mediaUuid, startTime, endTime))
                .get()
                .build();
        responseHandler(request, result);
    }


    /**
     * Shared by both list queries: on a null error, status 200 and a body, the parsed response's
     * datagram list goes to the caller; otherwise the received error goes with a null list.
     */
    private void responseHandler(Request request, Result<Error, List<Datagram>> result)
    {
        asyncRequest(request,
                HttpURLConnection.HTTP_OK,
                (error, response) -> {
                    if (error == null &&
                            response.code() == HttpURLConnection.HTTP_OK &&
                            response.body() != null) {
                        final DatagramListResponse dlr =
                                new Gson().fromJson(response.body().charStream(), DatagramListResponse.class);
                        logCID(dlr, request);
                        result.onResult(null, dlr.getDatagrams());
                    } else {
                        result.onResult(error, null);
                    }
                });
    }
}
