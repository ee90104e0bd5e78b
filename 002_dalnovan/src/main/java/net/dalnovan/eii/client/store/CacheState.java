/*
 * Tracks whether one cached dataset is fresh using three counters. Target grows on each
 * invalidate, running records the newest fetch in flight, and completed records the newest fetch
 * that succeeded. onNeedsFetch starts a fetch only when the target is neither running nor done.
 * The CacheToken handed to the fetch code reports back on the scheduler thread, so old results
 * cannot overwrite newer ones.
 */
package net.dalnovan.eii.client.store;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import net.dalnovan.eii.client.http.Error;
import net.dalnovan.eii.client.scheduler.Scheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheState {
    private static final Logger LOG = LoggerFactory.getLogger(CacheState.class);

    private final AtomicLong mTargetToken = new AtomicLong(1);
    private final AtomicLong mCompletedToken = new AtomicLong(0);
    private final AtomicLong mRunningToken = new AtomicLong(0);

    public void reset() {
        // Target 1 against completed 0 means a reset state reads as invalid and needs a first
        // fetch.
        mTargetToken.set(1);
        mCompletedToken.set(0);
        mRunningToken.set(0);
    }

    public boolean isPendingUpdate() { return mRunningToken.get() > mCompletedToken.get(); }
    public boolean isValid() { return mCompletedToken.get() == mTargetToken.get(); }
    public void invalidate() { mTargetToken.incrementAndGet(); }
    protected void setValid() { mCompletedToken.set(mTargetToken.get()); }

    public void onNeedsFetch(Scheduler scheduler, OnCacheInvalid action) {
        scheduler.run(() -> {
            long target = mTargetToken.get();
            long completed = mCompletedToken.get();
            long running = mRunningToken.get();
            // Example: target 1 and completed 0 start a fetch with token 1. An invalidate during
            // that fetch gives target 2 and a second fetch. When token 1 then succeeds, running
            // stays 2 and completed becomes 1, so the state is still invalid.
            if (target != running && target != completed) {
                mRunningToken.getAndUpdate(operand -> Math.max(operand, target));
                action.onCacheInvalid(new CacheToken(scheduler, mCompletedToken, target, (token, error) -> {
                    // Clears the running marker unless a newer fetch has already replaced it.
                    mRunningToken.getAndUpdate(operand -> operand > token ? operand : 0);
                    if (error == null) {
                        mCompletedToken.getAndUpdate(operand -> Math.max(operand, token));
                    } else if (error.getCode() < 0) {
                        LOG.trace("Network failure... retrying.");
                        scheduler.run(3, TimeUnit.SECONDS, () -> onNeedsFetch(scheduler, action));
                    }
                }));
            }
        });
    }

    public interface OnCacheInvalid {
        void onCacheInvalid(CacheToken token);
    }

    private interface CacheSuccess {
        void onResult(long token, Error error);
    }

    public interface CompleteAction {
        Error processAction();
    }

    public static class CacheToken {
        private final Scheduler mScheduler;
        private final long mToken;
        private final CacheSuccess mCacheSuccess;
        private final AtomicLong mCompleted;

        public CacheToken(Scheduler scheduler, AtomicLong completed, long token, CacheSuccess cacheSuccess) {
            mScheduler = scheduler;
            mCompleted = completed;
            mToken = token;
            mCacheSuccess = cacheSuccess;
        }

        public void complete(CompleteAction action) {
            complete(action, null);
        }

        public void complete(CompleteAction action, Runnable runAfter) {
            mScheduler.run(() -> {
                // Skips the action, the result and runAfter when a newer token has already
                // completed; an equal token still runs.
                if (mCompleted.get()>mToken) return;
                mCacheSuccess.onResult(mToken, action.processAction());
                if (runAfter != null) runAfter.run();
            });
        }

        public long getToken() {
            return mToken;
        }
    }

}
