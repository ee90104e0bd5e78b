/*
 * Runs every SipClient call on one dedicated thread. The constructor starts the thread, which
 * calls initialize first and then takes queued tasks in FIFO order until a destroy task stops the
 * loop. The public methods only enqueue lambdas, so they return at once and never block the
 * caller.
 */
package net.dalnovan.iws_desktop_context.backend.sip;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.dalnovan.iws_desktop_context.backend.sound.AudioDevice;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SipExecutor implements Runnable {

    private final static Log LOGGER = LogFactory.getLog(SipExecutor.class);

    private final SipClient mSipClient;
    private final Thread mExecutor;

    private final BlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<>();
    /**
     * Set in the constructor before the thread starts, and later changed only by the destroy task
     * on the executor thread itself.
     */
    private boolean mRunning;

    public SipExecutor(final SipClient sipClient) {
        mSipClient = sipClient;
        mRunning = true;
        // The name includes the class's toString, e.g. "SipExecutor-class
        // net.dalnovan.iws_desktop_context.backend.sip.PjSipClient".
        mExecutor = new Thread(this, "SipExecutor-" + sipClient.getClass());
        // Starting here means initialize runs before any queued task, even tasks queued just after
        // construction.
        mExecutor.start();
    }

    @Override
    public void run() {
        try {

            // Initialize Sip library on this executor
            try {
                // A failed initialize is logged, and the loop still runs the queued tasks.
                mSipClient.initialize();
            } catch (RuntimeException e) {
                LOGGER.error("Initialize failed!", e);
            }

            while (mRunning) {
                // Blocks until a task arrives.
                final Runnable runnable = mQueue.take();
                if (runnable != null) {
                    try {
                        // A task that throws a RuntimeException is logged, and the loop goes on to
                        // the next task.
                        runnable.run();
                    } catch (RuntimeException e) {
                        LOGGER.error("Task failed!", e);
                    }
                }
            }
        } catch (InterruptedException e) {
            // After destroy, the interrupt is expected and is not logged.
            if (mRunning) {
                LOGGER.error("Interrupt while running!", e);
            }
        }
    }

    /*
     * Public API
     */

    public void connect(final String uri) {
        // The queue is unbounded, so offer always succeeds.
        mQueue.offer(() -> mSipClient.connect(uri));
    }

    public void disconnect() {
        mQueue.offer(() -> mSipClient.disconnect());
    }

    public void destroy(final Result<Boolean> result) {
        // The result callback runs on the executor thread after destroy. The loop then ends, so
        // any tasks queued afterwards never run.
        mQueue.offer(() -> {
            mSipClient.destroy();
            result.onResult(true);
            mRunning = false;
            mExecutor.interrupt();
        });
    }

    public void muteCaptureDevice(final boolean mute) {
        mQueue.offer(() -> mSipClient.muteCaptureDevice(mute));
    }

    public void mutePlaybackDevice(final boolean mute) {
        mQueue.offer(() -> mSipClient.mutePlaybackDevice(mute));
    }

    public void setAudioDevices(final AudioDevice captureDevice, final AudioDevice playbackDevice) {
        mQueue.offer(() -> mSipClient.setAudioDevices(captureDevice, playbackDevice));
    }



    public interface Result<T> {
        void onResult(final T result);
    }

}
