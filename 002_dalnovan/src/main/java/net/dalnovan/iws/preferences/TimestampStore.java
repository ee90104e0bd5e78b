/*
 * Keeps one long timestamp per collaboration uuid in a list persisted as mItems; getTimestamp
 * reads it, while setTimestamp and pruneCollaborations change it. A read-write lock lets lookups
 * run together while updates and pruning run alone. The lock is transient, so Gson does not write
 * it out.
 */
package net.dalnovan.iws.preferences;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.dalnovan.eii.client.data.Collaboration;

public class TimestampStore {
    @SerializedName("mItems")
    @JsonProperty("mItems")
    private List<TimestampEntry> timestamps = new ArrayList<>();
    private transient ReadWriteLock lock = new ReentrantReadWriteLock();

    public final long getTimestamp(String key) {
        try {
            lock.readLock().lock();
            for (final TimestampEntry timestampEntry : timestamps) {
                if (timestampEntry.getCollaborationUuid().equals(key)) {
                    // Returns the first matching entry's value, unboxed from Long; the finally
                    // block still releases the lock on this early return.
                    return timestampEntry.getTimestamp();
                }
            }
            // A collaboration with no entry reads as 0.
            return 0;
        } finally {
            lock.readLock().unlock();
        }
    }

    public final void setTimestamp(final String collaborationUuid, final long timestamp) {
        try {
            lock.writeLock().lock();
            boolean found = false;
            for (final TimestampEntry timestampEntry : timestamps) {
                if (timestampEntry.getCollaborationUuid().equals(collaborationUuid)) {
                    timestampEntry.setTimestamp(timestamp);
                    found = true;
                    break;
                }
            }
            // When no entry exists yet, one is appended, so each uuid keeps a single entry as long
            // as only this method adds them.
            if (!found) {
                final TimestampEntry timestampEntry = new TimestampEntry(collaborationUuid);
                timestampEntry.setTimestamp(timestamp);
                timestamps.add(timestampEntry);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Remove any collaboration uuids which are not in the given list.
     *
     * @param collaborations The collaborations to keep.
     */
    public final void pruneCollaborations(final List<Collaboration> collaborations) {
        try {
            lock.writeLock().lock();
            // Runs under the write lock, so no getTimestamp scan sees the list mid-removal.
            timestamps.removeIf(card -> !Collaboration.contains(collaborations, card.getCollaborationUuid()));
        } finally {
            lock.writeLock().unlock();
        }
    }
}
