/*
 * Event bus that funnels every request, whether posting an event or changing listeners, into one
 * blocking queue drained by a single worker thread, so the listener map is touched only from that
 * thread. Listeners are held through weak references grouped by event type, and entries whose
 * listener has been collected are pruned during dispatch. start() spawns a new worker that first
 * waits for the previous one to exit; stop() clears the running flag and interrupts the current
 * worker. Events sent while stopped are dropped, but listener changes are queued regardless and
 * applied once a worker runs.
 */
package net.dalnovan.iws_desktop_context.backend.eventbus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.dalnovan.iws_desktop_context.backend.event.Event;
import net.dalnovan.iws_desktop_context.backend.event.EventType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class EventHandlerImpl implements EventHandler, Runnable {

    private static final Log LOGGER = LogFactory.getLog(EventHandlerImpl.class);

    /**
     * Shared hand-off between caller threads and the worker; it is created without a capacity
     * bound, so add does not block callers.
     */
    private BlockingQueue<Action> mBlockingQueue;
    /**
     * Only the thread stored here keeps looping in run(); replacing this field or setting it to
     * null makes an older worker leave after its current step.
     */
    private volatile Thread mWorkerThread;
    /**
     * Read by sendEvent and the worker loop; volatile so that a stop() on another thread is seen.
     */
    private volatile boolean mRunning;
    /**
     * The most recently started worker, kept even after stop() clears mWorkerThread, so the next
     * start() can wait for it to finish.
     */
    private Thread mLastWorker;

    /**
     * Maps each event type to the listeners registered for it; a listener that names several types
     * appears in several lists.
     */
    private Map<EventType, List<WeakReference<EventListener>>> mListeners;

    //-----------------------------------------------------------------------------------
    public EventHandlerImpl() {
        super();

        mBlockingQueue = new LinkedBlockingQueue<>();
        mListeners = new HashMap<>();
    }

    //-----------------------------------------------------------------------------------
    @Override
    public void start() {
        // Set before the worker starts so its loop condition holds and sendEvent accepts events at
        // once.
        mRunning = true;
        final Thread previous = mLastWorker;

        // The new worker joins the previous one before running, so two workers never drain the
        // queue or touch mListeners at the same time.
        mWorkerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                awaitExit(previous);
                EventHandlerImpl.this.run();
            }
        }, "EdgeEventHandler");
        mLastWorker = mWorkerThread;
        // mWorkerThread already points at the new thread here, so the interrupted old worker wakes
        // from take(), fails the identity check and returns, which lets the join complete.
        if (previous != null) {
            previous.interrupt();
        }
        mWorkerThread.start();
    }

    //-----------------------------------------------------------------------------------
    private static void awaitExit(Thread previous) {
        if (previous == null) {
            return;
        }
        try {
            previous.join();
        } catch (InterruptedException e) {
            // Re-asserts the interrupt status rather than swallowing it; the worker still goes on
            // to run().
            Thread.currentThread().interrupt();
        }
    }

    //-----------------------------------------------------------------------------------
    @Override
    public void stop() {
        LOGGER.debug("Event handler is stopping");
        // With the flag cleared first, the interrupted worker skips the error log when it catches
        // InterruptedException and then exits its loop.
        mRunning = false;

        if (mWorkerThread != null) {
            mWorkerThread.interrupt();
            // Setting this to null also fails the worker's identity check; mLastWorker still holds
            // the thread for the next start().
            mWorkerThread = null;
        }
    }

    //-----------------------------------------------------------------------------------
    @Override
    public void sendEvent(Event event) {
        // Events sent while stopped are logged and dropped rather than queued for a later start().
        if (!mRunning) {
            LOGGER.warn("Trying to send event '" + event.getEventType() + "' while EventHandler is not running.");
        } else {
            if (mBlockingQueue != null) {
                mBlockingQueue.add(new ActionOfferEvent(event));
            }
        }
    }

    //-----------------------------------------------------------------------------------
    @Override
    public void addEventListener(EventListener listener) {
        // Queued even while stopped; the registration takes effect when a worker reaches it.
        if (mBlockingQueue != null) {
            mBlockingQueue.add(new ActionAddListener(listener));
        }
    }

    //-----------------------------------------------------------------------------------
    @Override
    public void removeListener(EventListener listener) {
        if (mBlockingQueue != null) {
            mBlockingQueue.add(new ActionRemoveListener(listener));
        }
    }

    //-----------------------------------------------------------------------------------
    @Override
    public void clear() {
        // Queued in order like any other request, so events posted before clear() still reach the
        // listeners that were registered at that point.
        if (mBlockingQueue != null) {
            mBlockingQueue.add(new ActionRemoveAllListeners());
        }
    }

    //-----------------------------------------------------------------------------------
    @Override
    public void run() {
        // Reused scratch list of dead references; they are removed after the pass because removing
        // from activeListener inside the for-each would throw ConcurrentModificationException.
        List<WeakReference<EventListener>> removeItems = new ArrayList<>();
        // The loop ends when the handler is stopped or when this thread is no longer
        // mWorkerThread; the check runs only between actions, so a worker blocked in take()
        // depends on the interrupt to get here.
        while (mRunning && Thread.currentThread() == mWorkerThread) {
            try {
                Action action = mBlockingQueue.take();

                switch (action.getType()) {

                    case ACTION_OFFER_EVENT: {
                        Event event = ((ActionOfferEvent) action).getEvent();
                        if (event != null) {
                            LOGGER.debug("Notifying of new event: " + event.getEventType());
                            // Only listeners registered for this exact event type are notified, in
                            // the order they were added.
                            List<WeakReference<EventListener>> activeListener = mListeners.get(event.getEventType());
                            if (activeListener != null) {
                                for (WeakReference<EventListener> weakReference : activeListener) {
                                    EventListener eventListener = weakReference.get();
                                    if (eventListener != null) {
                                        try {
                                            // An exception from one listener is logged, so the
                                            // remaining listeners still get the event and the
                                            // worker keeps running.
                                            eventListener.onEvent(event);
                                        } catch (Exception exception) {
                                            LOGGER.error("Major error on listener event! " + event.getEventType(), exception);
                                        }
                                    } else {
                                        // The listener has been garbage-collected; its reference
                                        // is pruned after the loop.
                                        removeItems.add(weakReference);
                                    }
                                }
                                for (WeakReference<EventListener> remove : removeItems) {
                                    activeListener.remove(remove);
                                }
                                removeItems.clear();
                            }
                        }
                        break;
                    }
                    case ACTION_ADD_LISTENER: {
                        handleAddListener((ActionAddListener) action);
                        break;
                    }
                    case ACTION_REMOVE_LISTENER: {
                        handleRemoveListener((ActionRemoveListener) action);
                        break;
                    }
                    case ACTION_REMOVE_ALL_LISTENERS: {
                        handleRemoveAllListeners();
                        break;
                    }


                }
            } catch (InterruptedException e) {
                // An interrupt caused by stop() is expected and is not logged; while the handler
                // is still running, the loop simply tries take() again.
                if (mRunning) {
                    LOGGER.error("Error taking off of event queue", e);
                }
            }
        }
    }

    //-----------------------------------------------------------------------------------
    private void handleAddListener(ActionAddListener action) {
        EventListener listener = action.getListener();
        if (listener != null) {
            // Registers the listener under every type it names; for example, types [A, B] add one
            // weak reference to each of the two lists.
            for (EventType type : listener.getNotifyTypes()) {
                List<WeakReference<EventListener>> list = mListeners.get(type);
                if (list == null) {
                    list = new ArrayList<>();
                }

                // There is no duplicate check: a listener added twice receives each event twice,
                // and one removal drops both references.
                list.add(new WeakReference<>(listener));
                // The put is needed when the list was just created; for an existing list it
                // changes nothing.
                mListeners.put(type, list);

            }
        }
    }

    //-----------------------------------------------------------------------------------
    private void handleRemoveListener(ActionRemoveListener action) {
        EventListener iterListener = action.getListener();
        if (iterListener != null) {

            // Uses the types the listener reports now, so a type it has stopped naming since
            // registration keeps its reference.
            for (EventType type : iterListener.getNotifyTypes()) {
                List<WeakReference<EventListener>> list = mListeners.get(type);
                if (list != null) {
                    Iterator<WeakReference<EventListener>> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        EventListener listener = iterator.next().get();
                        // Matches by identity, not equals; every matching reference is removed,
                        // while collected references are left for dispatch to prune.
                        if (listener != null && listener == iterListener) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    //-----------------------------------------------------------------------------------
    private void handleRemoveAllListeners() {
        for (Map.Entry<EventType, List<WeakReference<EventListener>>> entry : mListeners.entrySet()) {
            List<WeakReference<EventListener>> weakReferenceList = entry.getValue();
            for (WeakReference<EventListener> weakReference : weakReferenceList) {
                // Each reference is cleared before the map is emptied, so no listener stays
                // reachable through any list.
                weakReference.clear();
            }
        }
        mListeners.clear();
    }
}
