/*
 * BaseSearchEvent variant for identity searches; it adds no state and passes every argument
 * straight to the base constructor.
 */
package net.dalnovan.eii.client.event.selector;

import java.util.List;

import net.dalnovan.eii.client.http.rest.data.SearchResult;

public class IdentitySearchEvent extends BaseSearchEvent {
    public IdentitySearchEvent(net.dalnovan.eii.client.http.Error error, String searchText, int skip, int take,
            List<SearchResult> results) {
        super(error, searchText, skip, take, results);
    }
}
