/*
 * Response carrying search hits under searchResponses; getResults copies the parsed array into a
 * new mutable list on each call.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchResponse extends CidResponse {

    @SerializedName("searchResponses")
    private SearchResult[] mResults;

    public List<SearchResult> getResults() {
        return new ArrayList<>(Arrays.asList(mResults));
    }
}
