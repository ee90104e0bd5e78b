/*
 * Runs JavaScript strings against a browser's main frame, one at a time and in queue order, on a
 * single background thread. Any thread can queue a script with post or postAndReturnValue. The
 * worker started by start takes each entry, skips blank scripts and any taken after the browser
 * has closed, and passes the result to a listener when one was given. stop interrupts the worker
 * so its loop ends.
 */
package net.dalnovan.iws.ui.components.map;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.js.JsObject;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class DefaultMapRunner implements Runnable {

    private final Logger LOGGER = LogManager.getLogger(DefaultMapRunner.class);

    private final Browser mBrowser;
    /**
     * Unbounded queue, so offer does not block and does not reject for lack of room.
     */
    private final BlockingQueue<ExecutionHolder> mQueue;
    private final Thread mWorker;

    DefaultMapRunner(Browser browser) {
        mBrowser = browser;
        mQueue = new LinkedBlockingQueue<>();
        // The thread is created but not started; start must be called exactly once, because a
        // second Thread.start throws IllegalThreadStateException.
        mWorker = new Thread(this, "MapRunner");
    }

    public void start() {
        LOGGER.debug("Starting map runner");
        mWorker.start();
    }

    public void stop() {
        LOGGER.debug("Stopping map runner");
        // Scripts still in the queue are dropped. An interrupt that arrives while a script is
        // running keeps the flag set, so the next take throws at once and the loop still ends.
        mWorker.interrupt();
    }

    public void post(String exec) {
        mQueue.offer(new ExecutionHolder(exec, null));
    }

    /**
     * The listener runs on the worker thread, after the script, with the result cast to JsObject.
     */
    public void postAndReturnValue(String exec, MapReturnValueListener listener) {
        mQueue.offer(new ExecutionHolder(exec, listener));
    }

    @Override
    public void run() {
        boolean running = true;
        while (running) {
            try {
                ExecutionHolder exec = mQueue.take();
                if (mBrowser.isClosed() || StringUtils.isBlank(exec.getExec())) {
                    continue;
                }

                if (LOGGER.isTraceEnabled() && exec.getExec().length() < 500) {
                    LOGGER.trace("Executing: " + exec.getExec());
                }

                if (exec.getListener() != null) {
                    mBrowser.mainFrame().ifPresent(frame -> {
                        // A result that is not a JsObject raises ClassCastException, which is
                        // caught below and logged; in that case the listener is not called.
                        JsObject value = (JsObject) frame.executeJavaScript(exec.getExec());
                        try {
                            exec.getListener().onReturn(value);
                        } catch (Exception e) {
                            LOGGER.error("Error on map return value", e);
                        }
                    });
                } else {
                    mBrowser.mainFrame().ifPresent(frame -> frame.executeJavaScript(exec.getExec()));
                }
            } catch (InterruptedException e) {
                running = false;
            } catch (RuntimeException e) {
                LOGGER.error("Error executing map script", e);
            }
        }
    }

    /**
     * Pairs a script with an optional listener; a null listener means the result is discarded.
     */
    private static class ExecutionHolder {
        private final String mExec;
        private final MapReturnValueListener mListener;

        public ExecutionHolder(String exec, MapReturnValueListener listener) {
            mExec = exec;
            mListener = listener;
        }

        public String getExec() {
            return mExec;
        }

        public MapReturnValueListener getListener() {
            return mListener;
        }
    }

    public interface MapReturnValueListener {
        void onReturn(JsObject value);
    }

}
