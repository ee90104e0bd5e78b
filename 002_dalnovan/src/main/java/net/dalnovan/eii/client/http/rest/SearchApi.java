/*
 * Runs searches against the world service. Selector-prefix and full search POST a JSON
 * SearchRequest and deliver the SearchResponse results, while suggestions asks for completions of
 * a prefix placed in the URL path. All three treat any reply with no error and a body as success
 * and parse it without checking the status code.
 */
package net.dalnovan.eii.client.http.rest;

import com.google.gson.Gson;

import java.util.List;

import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.http.Result;
import net.dalnovan.eii.client.http.rest.data.SearchRequest;
import net.dalnovan.eii.client.http.rest.data.SearchResponse;
import net.dalnovan.eii.client.http.rest.data.SearchResult;
import net.dalnovan.eii.client.http.rest.data.Suggestion;
import net.dalnovan.eii.client.http.rest.data.SuggestionResponse;

import okhttp3.Request;
import okhttp3.RequestBody;

public class SearchApi extends BaseApi {

    public SearchApi(ApiBundle apiBundle) {
        super(apiBundle);
    }

    public void searchSelectorPrefix(SearchRequest searchRequest, Result<Error, List<SearchResult>> result) {

        RequestBody body = RequestBody.create(OK_HTTP_JSON, new Gson().toJson(searchRequest));
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + "/world/v1/world/search/selector-prefix")
                .post(body)
                .build();

        asyncRequest(request, 200, (error, response) -> {
            // The status code is not checked, so if asyncRequest passes a non-200 reply with a
            // body and no error, it is parsed as a SearchResponse and delivered with a null error.
            if (error == null && response.body() != null) {
                SearchResponse findings = new Gson().fromJson(response.body().charStream(), SearchResponse.class);
                logCID(findings, request);
                result.onResult(null, findings.getResults());
            } else {
                result.onResult(error, null);
            }
        });
    }

    /**
     * Same flow as searchSelectorPrefix; only the path differs, pointing at the full search
     * endpoint instead of the selector-prefix one.
     */
    public void search(SearchRequest searchRequest, Result<Error, List<SearchResult>> result) {

        RequestBody body = RequestBody.create(OK_HTTP_JSON, new Gson().toJson(searchRequest));
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + "/world/v1/world/search")
                .post(body)
                .build();

        asyncRequest(request, 200, (error, response) -> {
            if (error == null && response.body() != null) {
                SearchResponse findings = new Gson().fromJson(response.body().charStream(), SearchResponse.class);
                logCID(findings, request);
                result.onResult(null, findings.getResults());
            } else {
                result.onResult(error, null);
            }
        });
    }

    public void suggestions(String prefix, Result<Error, List<Suggestion>> result) {
        // The prefix is formatted straight into the path rather than sent as a body, and with no
        // method set OkHttp defaults to a GET.
        Request request = getRequestBuilder()
                .url(getClientAuth().getDeviceRegistration().getBaseUrl() + String.format("/world/v1/world/search/suggestion/%s", prefix))
                .build();
        asyncRequest(request, 200, (error, response) -> {
            // A missing body or an error sends the error argument and null; otherwise the
            // suggestions are read from SuggestionResponse.
            if (error == null && response.body() != null) {
                SuggestionResponse suggResp = new Gson().fromJson(response.body().charStream(), SuggestionResponse.class);
                logCID(suggResp, request);
                result.onResult(null, suggResp.getSuggestions());
            } else {
                result.onResult(error, null);
            }
        });
    }
}
