/*
 * BaseSearchEvent variant whose search text is a prefix; it adds no state and forwards its
 * arguments unchanged to the base constructor.
 */
package net.dalnovan.eii.client.event.selector;

import java.util.List;

import net.dalnovan.eii.client.http.rest.data.SearchResult;

public class SearchSelectorPrefixEvent extends BaseSearchEvent {
    public SearchSelectorPrefixEvent(net.dalnovan.eii.client.http.Error error, String searchPrefix, int skip,
            int take, List<SearchResult> results) {
        super(error, searchPrefix, skip, take, results);
    }
}
