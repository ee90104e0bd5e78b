/*
 * Event listing the names of searches that were updated; names arrive as varargs and are kept in
 * their given order, and equality is order-sensitive, so ("a", "b") differs from ("b", "a").
 */
package net.dalnovan.iws_desktop_context.backend.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchUpdatedEvent implements Event {

    private final List<String> mSearchName;

    public SearchUpdatedEvent(String... searchName) {
        // Copying into a new ArrayList detaches the list from the varargs array, so later writes
        // to that array leave the event unchanged; no arguments give an empty list.
        mSearchName = new ArrayList<>(Arrays.asList(searchName));
    }

    /**
     * Returns the internal mutable list itself; changes made through it alter this event's equals
     * and hashCode.
     */
    public List<String> getSearchName() {
        return mSearchName;
    }

    @Override
    public EventType getEventType() {
        return EventType.SearchUpdatedEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SearchUpdatedEvent that = (SearchUpdatedEvent) o;

        return mSearchName != null ? mSearchName.equals(that.mSearchName) : that.mSearchName == null;
    }

    @Override
    public int hashCode() {
        return mSearchName != null ? mSearchName.hashCode() : 0;
    }
}
