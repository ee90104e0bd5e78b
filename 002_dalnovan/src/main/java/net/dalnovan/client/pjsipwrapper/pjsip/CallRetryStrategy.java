/*
 * Produces growing wait times between call retry attempts. Each getAndIncrement returns the
 * current wait, counts the attempt, and grows the stored wait by 1.5 for the next attempt. The
 * next wait is kept between three seconds and an upper limit of three minutes, or fifteen minutes
 * after a 404. reset returns to a three-second wait and a zero count, and every method that
 * touches state is synchronized on the instance.
 */
package net.dalnovan.client.pjsipwrapper.pjsip;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallRetryStrategy {

    private static final Logger LOG = LoggerFactory.getLogger(CallRetryStrategy.class);

    private static final double MULTIPLE = 1.5;

    private static final int MIN_WAIT_MILLI = 3000; // 3 seconds
    private static final int MAX_WAIT_MILLI = 180000; // 3 minutes
    private static final int MAX_WAIT_404_MILLI = 900000; // 15 minutes

    private volatile int mRetryCount;
    private volatile int mRetryWaitMilli;

    public CallRetryStrategy() {
        mRetryCount = 0;
        reset();
    }

    public synchronized void reset() {
        LOG.debug("Reset call retry.");
        mRetryCount = 0;
        mRetryWaitMilli = MIN_WAIT_MILLI;
    }

    public synchronized int getAndIncrement(int lastStatusCode) {

        // The wait is captured before it grows, so the first call after reset returns
        // MIN_WAIT_MILLI.
        int val = mRetryWaitMilli;

        mRetryCount++;

        // The compound assignment truncates the double product to int, giving 3000, 4500, 6750,
        // 10125, 15187 and so on until the cap applies.
        mRetryWaitMilli *= MULTIPLE;

        // clamp the next wait between the minimum and the status-dependent maximum
        mRetryWaitMilli = Math.min(mRetryWaitMilli, lastStatusCode == 404 ? MAX_WAIT_404_MILLI : MAX_WAIT_MILLI);
        // The status code shapes only the next wait, never the one returned now. A non-404 code
        // after a 404 pulls any wait above 180000 back down to 180000.
        mRetryWaitMilli = Math.max(mRetryWaitMilli, MIN_WAIT_MILLI);

        LOG.debug("Retry call in: " + val + "ms");

        return val;
    }

    public synchronized int getRetryCount() {
        return mRetryCount;
    }
}
