/*
 * Drives a repeating on/off blink cycle on its own background thread and forwards each phase to
 * registered listeners on the UI thread. start() launches a worker that alternates onBlinkOn and
 * onBlinkOff with a sleep after each. cancel() stops the worker and sends onBlinkComplete.
 * Listeners are held weakly in a concurrent set shared between the worker, the UI thread and
 * callers. Each instance registers itself for logout events when built and cancels itself when a
 * logout arrives.
 */
package net.dalnovan.iws.ui;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventListener;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Used to blink certain elements in the app.
 */
public class Blinker implements Runnable, EventListener {
    public static final int DEFAULT_BLINK_TIME = 650;

    private Logger LOGGER = LogManager.getLogger(Blinker.class);
    private EdgeContext mEdgeContext;
    private int mOnInterval;
    private int mOffInterval;
    /**
     * True from start() until cancel() or an unexpected interrupt; the worker loop checks it on
     * every cycle.
     */
    private boolean mRunning;
    /**
     * Only the thread stored here keeps looping; a thread that start() has replaced sees it no
     * longer matches and exits.
     */
    private volatile Thread mWorkerThread;
    /**
     * A concurrent key set lets dispatch iterate while listeners are added or removed from other
     * threads without a ConcurrentModificationException. WeakReference uses identity equality, so
     * adding the same listener twice gives two entries and it is notified twice. Cleared
     * references stay in the set until removeBlinkListener prunes them.
     */
    private final Set<WeakReference<BlinkListener>> mReferences;

    /**
     * Creates a new class blinker object.
     *
     * @param listener          listener object to report the blinking events to.
     * @param millisecondInterval blinking time interval
     */
    public Blinker(BlinkListener listener, int millisecondInterval) {
        this(listener, millisecondInterval, millisecondInterval);
    }

    /**
     * Creates a new class blinker object.
     *
     * @param listener           listener object to report the blinking events to.
     * @param onInterval        blinking ON time interval
     * @param offInterval       blinking OFF time interval
     */
    public Blinker(BlinkListener listener, int onInterval, int offInterval) {
        // Registration happens here, so every Blinker stays subscribed until a logout event
        // removes it.
        mEdgeContext = ApplicationContext.get(EdgeContext.class);
        mEdgeContext.addEventLisntener(this);

        mReferences = ConcurrentHashMap.newKeySet();
        // No null check here, unlike addBlinkListener; a null listener leaves a reference whose
        // get() is null, which dispatch skips.
        mReferences.add(new WeakReference<>(listener));

        mOnInterval = onInterval;
        mOffInterval = offInterval;
    }

    @Override
    public void run() {
        // One full cycle takes onInterval plus offInterval, e.g. 650 + 650 = 1300 ms. The UI calls
        // are only queued, so the sleeps time the phases.
        while (mRunning && Thread.currentThread() == mWorkerThread) {
            try {
                // The size also counts cleared references, so this only skips queuing when the set
                // is truly empty.
                if (mReferences.size() > 0) {
                    UiRunner.run(() -> safeOnBlinkOn());
                }
                Thread.sleep(mOnInterval);

                if (mReferences.size() > 0) {
                    UiRunner.run(() -> safeOnBlinkOff());
                }
                Thread.sleep(mOffInterval);
            } catch (InterruptedException e) {
                // A replaced thread changes no state when interrupted. cancel() clears mRunning
                // before interrupting, so a normal stop logs nothing, and only an interrupt from
                // elsewhere is warned about.
                if (Thread.currentThread() == mWorkerThread) {
                    if (mRunning) {
                        LOGGER.warn("Blinker thread was forcefully interrupted!", e);
                    }
                    mRunning = false;
                }
            }
        }
    }

    /**
     * Starts the blinking process.
     */
    public void start() {
        // Calling this while already running has no effect.
        if (!mRunning) {
            mRunning = true;
            if (mWorkerThread != null) {
                // A thread left over from an earlier cancel() may still be sleeping. Interrupting
                // it wakes it so it can exit on the identity check.
                mWorkerThread.interrupt();
            }
            mWorkerThread = new Thread(this, "BlinkerThread");
            mWorkerThread.start();
        }
    }

    /**
     * Stops the blinking process.
     */
    public void cancel() {
        // The flag must be cleared before the interrupt so the worker treats the wake-up as a
        // requested stop. onBlinkComplete is sent even if start() was never called.
        mRunning = false;
        if (mWorkerThread != null) {
            mWorkerThread.interrupt();
        }
        UiRunner.run(() -> safeOnBlinkComplete());
    }

    /**
     * Adds a listener to receive events from the blinker
     *
     * @param listener listener
     */
    public void addBlinkListener(BlinkListener listener) {
        if (listener != null) {
            mReferences.add(new WeakReference<>(listener));
        }
    }

    /**
     * Removes a listener to receive events from the blinker
     *
     * @param listener listener
     */
    public void removeBlinkListener(BlinkListener listener) {
        if (listener != null) {
            List<WeakReference<BlinkListener>> removeList = new ArrayList<>();

            for (WeakReference<BlinkListener> ref : mReferences) {
                // Matching is by equals on the referent. The removed listener alone gets a final
                // onBlinkComplete, and cleared references found along the way are pruned too.
                if (listener.equals(ref.get())) {
                    removeList.add(ref);

                    try {
                        UiRunner.run(() -> {
                            listener.onBlinkComplete();
                        });
                    } catch (Exception e) {
                        LOGGER.error("Blink error", e);
                    }
                } else if (ref.get() == null) {
                    // Remove the null references
                    removeList.add(ref);
                }
            }
            // Removal waits until after the loop, so the set is not changed while it is being
            // walked.
            mReferences.removeAll(removeList);
        }
    }

    /**
     * Each dispatch helper skips cleared references and catches exceptions one listener at a time,
     * so one failing listener does not stop the rest.
     */
    private void safeOnBlinkOn() {
        for (WeakReference<BlinkListener> reference : mReferences) {
            BlinkListener lsn = reference.get();
            if (lsn != null) {
                try {
                    lsn.onBlinkOn();
                } catch (Exception e) {
                    LOGGER.error("Blink error", e);
                }
            }
        }
    }

    private void safeOnBlinkOff() {
        for (WeakReference<BlinkListener> reference : mReferences) {
            BlinkListener lsn = reference.get();
            if (lsn != null) {
                try {
                    lsn.onBlinkOff();
                } catch (Exception e) {
                    LOGGER.error("Blink error", e);
                }
            }
        }
    }

    private void safeOnBlinkComplete() {
        for (WeakReference<BlinkListener> reference : mReferences) {
            BlinkListener lsn = reference.get();
            if (lsn != null) {
                try {
                    lsn.onBlinkComplete();
                } catch (Exception e) {
                    LOGGER.error("Blink error", e);
                }
            }
        }
    }

    @Override
    public void onEvent(Event event) {
        // Only logout is handled: the Blinker unregisters first and then cancels, which also sends
        // onBlinkComplete.
        switch (event.getEventType()) {
            case LogoutEvent:
                mEdgeContext.removeEventListener(Blinker.this);
                cancel();
                break;
        }
    }

    @Override
    public List<EventType> getNotifyTypes() {
        List<EventType> eventTypes = new ArrayList<>();
        eventTypes.add(EventType.LogoutEvent);
        return eventTypes;
    }

    /**
     * Listener interface, used to listen for events generated by the blinker.
     */
    public interface BlinkListener {
        /**
         * Handles blink ON event.
         */
        void onBlinkOn();

        /**
         * Handles blink off event.
         */
        void onBlinkOff();

        /**
         * Handles blink complete event.
         */
        void onBlinkComplete();
    }
}
