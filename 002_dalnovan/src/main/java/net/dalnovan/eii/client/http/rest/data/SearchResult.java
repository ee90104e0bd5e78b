/*
 * One search hit made of an identifier, a payload string, a numeric score and a list of selector
 * strings. Gson fills it from a response, and the setters let it be built by hand. toString writes
 * the object back out as JSON.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SearchResult {

    @SerializedName("id")
    private String mId;

    @SerializedName("payload")
    private String mPayload;

    @SerializedName("score")
    private double mScore;

    @SerializedName("selectors")
    private List<String> mSelectors;

    public String getId() {
        return mId;
    }

    public String getPayload() {
        return mPayload;
    }

    public double getScore() {
        return mScore;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setPayload(String payload) {
        mPayload = payload;
    }

    public void setScore(double score) {
        mScore = score;
    }

    public void setSelectors(List<String> selectors) {
        mSelectors = selectors;
    }

    public List<String> getSelectors() {
        // A missing list yields a new empty list; otherwise the stored list itself is returned, so
        // a caller's changes reach this result.
        if (mSelectors == null) {
            return new ArrayList<>(0);
        }

        return mSelectors;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mId, mPayload, mScore);
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || other.getClass() != this.getClass()) {
            return false;
        }

        SearchResult that = (SearchResult) other;
        // The identifier, payload and score decide equality, matching the fields used in hashCode,
        // and the selectors are not compared.
        return Objects.equals(this.mId, that.mId) &&
                Objects.equals(this.mPayload, that.mPayload) &&
                this.mScore == that.mScore;
    }
}
