/*
 * Carries the outcome of a paged search: the error passed to ErrorEvent, the search text, the skip
 * and take that requested the page, and the returned SearchResult list. Subclasses add only
 * constructors, so consumers can handle either kind of search through this type and derive a
 * lookup of matched ids and their selector ancestors from getFilterSet.
 */
package net.dalnovan.eii.client.event.selector;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalnovan.eii.client.event.ErrorEvent;
import net.dalnovan.eii.client.http.rest.data.SearchResult;

public abstract class BaseSearchEvent extends ErrorEvent {
    /**
     * Tells whether an id was itself returned by the search or only appears in another result's
     * selector list.
     */
    public enum Level {
        EXACT_MATCH, PARENT
    }

    private final String mText;
    private final int mSkip;
    private final int mTake;
    private final List<SearchResult> mResults;
    /**
     * Stays null until the first getFilterSet call, which builds and caches it.
     */
    private Map<String, Level> mFilterSet;

    public BaseSearchEvent(net.dalnovan.eii.client.http.Error error, String searchText, int skip, int take,
            List<SearchResult> results) {
        super(error);
        mText = searchText;
        mSkip = skip;
        mTake = take;
        mResults = results;
    }

    public String getSearchText() {
        return mText;
    }

    /**
     * Returns the skip the search was issued with, i.e. the offset of the first result in this
     * page.
     */
    public int getFirstOrdinal() {
        return mSkip;
    }

    public int getResultLimit() {
        return mTake;
    }

    public List<SearchResult> getResults() {
        return mResults;
    }

    /**
     * Requires a non-null result list. Each result id is put as EXACT_MATCH, overwriting any
     * PARENT it got earlier, while selector uuids use putIfAbsent, so an EXACT_MATCH is never
     * downgraded. Example: results A with selectors [P] and then P give A=EXACT_MATCH, P=PARENT,
     * then P=EXACT_MATCH; the reverse order gives the same map. The map is computed once, so later
     * changes to the results list are not reflected, and callers get a read-only view of the
     * cache.
     */
    public Map<String, Level> getFilterSet() {
        if (mFilterSet == null) {
            mFilterSet = new HashMap<>();
            for (SearchResult r : mResults) {
                mFilterSet.put(r.getId(), Level.EXACT_MATCH);
                r.getSelectors().forEach(uuid -> mFilterSet.putIfAbsent(uuid, Level.PARENT));
            }
        }
        return Collections.unmodifiableMap(mFilterSet);
    }
}
