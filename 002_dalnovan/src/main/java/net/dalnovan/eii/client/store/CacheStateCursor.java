/*
 * Adds two position bounds to a cache state for paged datagram lists, with -1 meaning unset.
 * isEmpty is true only while both are unset.
 */
package net.dalnovan.eii.client.store;

import java.util.concurrent.atomic.AtomicLong;

public class CacheStateCursor extends CacheState {

    private final AtomicLong mNewestBound = new AtomicLong(-1);
    private final AtomicLong mOldestBound = new AtomicLong(-1);

    @Override
    public void reset() {
        super.reset();
        mNewestBound.set(-1);
        mOldestBound.set(-1);
    }

    public long getNewestBound() {
        return mNewestBound.get();
    }

    public void setNewestBound(long bound) {
        // Only moves forward: with 50 stored, setting 40 leaves 50.
        mNewestBound.getAndUpdate(operand -> Math.max(bound, operand));
    }

    public long getOldestBound() {
        return mOldestBound.get();
    }

    public void setOldestBound(long bound) {
        // Set directly, so it can move either way.
        mOldestBound.set(bound);
    }

    public boolean hasNew() {
        return !isValid();
    }

    public boolean isEmpty() {
        return mNewestBound.get() < 0 && mOldestBound.get() < 0;
    }
}
