/*
 * Stores one element of a selector path, a uuid plus whether that element is a leaf, under the
 * names mUuid and mIsLeaf for both Gson and Jackson; SelectorPathList groups these.
 */
package net.dalnovan.iws.preferences;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

/** Persisted element of a selector path. */
public class SelectorPath {
    @JsonProperty("mUuid")
    @SerializedName("mUuid")
    private final String uuid;

    @JsonProperty("mIsLeaf")
    @SerializedName("mIsLeaf")
    private final boolean leaf;

    public SelectorPath(final String uuid, final boolean leaf) {
        this.uuid = uuid;
        this.leaf = leaf;
    }

    public final String getUuid() {
        return uuid;
    }

    public final boolean isLeaf() {
        return leaf;
    }

    @Override
    public String toString() {
        // Prints the field names mUuid and mIsLeaf as they are stored.
        return "PersistedSelectorPath{" +
                "mUuid='" + uuid + '\'' +
                ", mIsLeaf=" + leaf +
                '}';
    }
}
