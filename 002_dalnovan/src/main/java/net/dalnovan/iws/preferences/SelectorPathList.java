/*
 * Wraps a list of SelectorPath elements, stored under the name mSelectorPath for Gson and Jackson.
 */
package net.dalnovan.iws.preferences;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** List of {@link SelectorPath} used for persistence. */
public class SelectorPathList {
    @SerializedName("mSelectorPath")
    @JsonProperty("mSelectorPath")
    private final List<SelectorPath> selectorPaths;

    public SelectorPathList(final List<SelectorPath> selectorPaths) {
        this.selectorPaths = selectorPaths;
    }

    public final List<SelectorPath> getSelectorPaths() {
        // A null list gives a fresh empty list, so callers can iterate without a null check.
        return selectorPaths == null ? new ArrayList<>(0) : selectorPaths;
    }
}
