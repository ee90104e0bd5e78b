/*
 * Response holding selector items under the items key; the getter copies the parsed array into a
 * new mutable list on each call.
 */
package net.dalnovan.eii.client.http.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dalnovan.eii.client.data.SelectorItem;

public class SelectorItemsResponse extends CidResponse {
    @SerializedName("items")
    private SelectorItem[] mSelectorItems;

    public List<SelectorItem> getSelectorItems() {
        return new ArrayList<>(Arrays.asList(mSelectorItems));
    }
}
