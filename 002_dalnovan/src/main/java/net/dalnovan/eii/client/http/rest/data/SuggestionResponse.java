/*
 * Carries the suggestions array of a response; getSuggestions builds a fresh list on each call, so
 * edits by callers leave the parsed array unchanged.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SuggestionResponse extends CidResponse {

    @SerializedName("suggestions")
    private Suggestion[] mSuggestions;

    public List<Suggestion> getSuggestions() {
        return new ArrayList<>(Arrays.asList(mSuggestions));
    }
}
