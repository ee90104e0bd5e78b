/*
 * Search query body holding free text, a type string and a nested pagination object; toString
 * returns its JSON through Gson. Equality and hash use the text, the offset and the limit.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class SearchRequest {

    @SerializedName("pagination")
    private final Pagination mPagination;

    @SerializedName("searchText")
    private final String mSearchText;

    @SerializedName("type")
    private final String mType;

    /**
     * The offset and count are stored as the pagination offset and limit, so a count of 20 is sent
     * as limit 20.
     */
    public SearchRequest(String searchText, int offset, int count, String type) {
        this.mPagination = new Pagination(offset, count);
        this.mSearchText = searchText;
        this.mType = type;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mSearchText, mPagination.mLimit, mPagination.mOffset);
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || other.getClass() != this.getClass()) {
            return false;
        }
        SearchRequest that = (SearchRequest) other;
        return Objects.equals(mSearchText, that.mSearchText) &&
                this.mPagination.mOffset == that.mPagination.mOffset &&
                this.mPagination.mLimit == that.mPagination.mLimit;
    }

    /**
     * A private nested type whose fields the enclosing class's equals and hashCode read directly.
     */
    private static class Pagination {
        @SerializedName("limit")
        private final int mLimit;
        @SerializedName("offset")
        private final int mOffset;

        Pagination(int offset, int count) {
            mOffset = offset;
            mLimit = count;
        }
    }
}
