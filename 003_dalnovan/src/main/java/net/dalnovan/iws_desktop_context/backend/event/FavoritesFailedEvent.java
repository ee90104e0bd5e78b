/*
 * Carries a failed favorites operation as an event: a Reason value plus the favorites name, tagged
 * EventType.FavoritesFailedEvent. Equality and hash combine both fields, so two failures with the
 * same name and reason compare equal.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class FavoritesFailedEvent implements Event {
    private final Reason mReason;
    private final String mFavoritesName;

    public FavoritesFailedEvent(final Reason reason, final String favoritesName) {
        mReason = reason;
        mFavoritesName = favoritesName;
    }

    public Reason getReason() {
        return mReason;
    }

    public String getFavoritesName() {
        return mFavoritesName;
    }

    @Override
    public EventType getEventType() {
        return EventType.FavoritesFailedEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FavoritesFailedEvent that = (FavoritesFailedEvent) o;

        // Enum constants compare by identity, so == is enough here, and a null reason equals only
        // another null reason.
        if (mReason != that.mReason) return false;
        return mFavoritesName != null ? mFavoritesName.equals(that.mFavoritesName) : that.mFavoritesName == null;
    }

    @Override
    public int hashCode() {
        // A null field hashes to 0, and the result is 31 times the reason hash plus the name hash.
        int result = mReason != null ? mReason.hashCode() : 0;
        result = 31 * result + (mFavoritesName != null ? mFavoritesName.hashCode() : 0);
        return result;
    }

    /**
     * ALREADY_EXISTS is the only reason defined here.
     */
    public enum Reason {
        ALREADY_EXISTS,
    }
}
