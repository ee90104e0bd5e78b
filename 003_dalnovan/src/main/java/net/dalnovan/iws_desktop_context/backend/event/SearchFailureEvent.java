/*
 * Immutable event reporting a failure for a named search, holding a Reason and the search name;
 * equality and hash use both.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class SearchFailureEvent implements Event {

    private final Reason mReason;
    private final String mSearchName;

    /**
     * The searchListName argument becomes the value returned by getSearchName.
     */
    public SearchFailureEvent(Reason reason, final String searchListName) {
        mReason = reason;
        mSearchName = searchListName;
    }

    public Reason getReason() {
        return mReason;
    }

    public String getSearchName() { return mSearchName; }

    @Override
    public EventType getEventType() {
        return EventType.SearchFailureEvent;
    }

    /**
     * ALREADY_EXISTS is the only constant, so two events with non-null reasons differ only by
     * search name.
     */
    public enum Reason {
        ALREADY_EXISTS
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SearchFailureEvent that = (SearchFailureEvent) o;

        // Enum constants are singletons, so identity comparison is enough for the reason.
        if (mReason != that.mReason) return false;
        return mSearchName != null ? mSearchName.equals(that.mSearchName) : that.mSearchName == null;
    }

    @Override
    public int hashCode() {
        int result = mReason != null ? mReason.hashCode() : 0;
        result = 31 * result + (mSearchName != null ? mSearchName.hashCode() : 0);
        return result;
    }
}
