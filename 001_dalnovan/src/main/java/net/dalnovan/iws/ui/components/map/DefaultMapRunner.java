/*
 * Runs JavaScript against a JxBrowser `Browser` on one dedicated worker thread. Callers post
 * script strings into an unbounded queue, and the worker executes them one at a time in FIFO
 * order. Scripts posted before `start` wait in the queue. `stop` interrupts the worker, ending its
 * loop and leaving any queued scripts unexecuted.
 */
package net.dalnovan.iws.ui.components.map;

import com.teamdev.jxbrowser.chromium.Browser;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class DefaultMapRunner implements Runnable {

    private final Logger LOGGER = LogManager.getLogger(DefaultMapRunner.class);
    private final Browser mBrowser;
    private final BlockingQueue<String> mQueue;
    private final Thread mWorker;

    DefaultMapRunner(Browser browser) {
        mBrowser = browser;
        mQueue = new LinkedBlockingQueue<>();
        mWorker = new Thread(this, "MapRunner");
    }

    public void start() {
        LOGGER.debug("Starting map runner");
        mWorker.start();
    }

    public void stop() {
        LOGGER.debug("Stopping map runner");
        mWorker.interrupt();
    }

    public void post(String exec) {
        // `offer` on an unbounded `LinkedBlockingQueue` never blocks; a null script throws
        // `NullPointerException`.
        mQueue.offer(exec);
    }

    @Override
    public void run() {

        boolean running = true;
        while (running) {
            try {
                String exec = mQueue.take();
                // Scripts taken while the browser is disposed, or blank ones, are consumed and
                // discarded, not retried.
                if (!mBrowser.isDisposed() && !StringUtils.isBlank(exec)) {
                    if (exec.length() < 500)
                        LOGGER.debug("Executing: " + exec);

                    mBrowser.executeJavaScript(exec);
                }
            } catch (InterruptedException e) {
                // An interrupt from `stop` while waiting in `take` ends the loop.
                running = false;
            }
        }

    }

}
