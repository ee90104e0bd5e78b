/*
 * Filters incoming push notifications for duplicates and validity, then delivers each accepted one
 * to the registered listeners and as a PushNotificationEvent. While active, delivery runs on a
 * QueueRunner thread; otherwise it runs on the caller's thread inside processPush. processPush,
 * addNotificationsListener and handlePush share the instance lock, so listeners are not called
 * concurrently and the listener list is not changed during delivery.
 */
package net.dalnovan.eii.client;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.dalnovan.eii.client.data.PushNotification;
import net.dalnovan.eii.client.event.PushNotificationEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class NotificationsManagerImpl implements NotificationsManager {

    /**
     * Bounds both the set of remembered message ids and the number of queued notifications.
     */
    private static final int MAX_RECEIVED = 200;
    private static final Logger LOG = LoggerFactory.getLogger(NotificationsManagerImpl.class);

    private final LinkedHashMap<String, Long> mReceived;
    private final Environment mEnvironment;
    private final List<WeakReference<NotificationsListener>> mListeners;
    private final QueueRunner<PushNotification> mQueue;

    NotificationsManagerImpl(Environment environment) {
        mEnvironment = environment;
        mListeners = new ArrayList<>();
        // Insertion-ordered map trimmed to the 200 most recently accepted ids: adding the 201st
        // evicts the oldest, so a repeat of that evicted id is accepted again.
        mReceived = new LinkedHashMap<String, Long>(MAX_RECEIVED) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
                boolean ret = size() > MAX_RECEIVED;

                if(ret && LOG.isTraceEnabled()) {
                    LOG.trace("Removing message id from duplicate detection that is " +
                            (System.currentTimeMillis() - eldest.getValue()) + " milliseconds old.");
                }

                return ret;
            }
        };
        mQueue = new QueueRunner<>("NotificationsManagerImpl", MAX_RECEIVED, this::handlePush);
    }

    @Override
    public synchronized void processPush(PushNotification pn) {

        boolean isDupe = mReceived.containsKey(pn.getMessageId());
        if(!isDupe && pn.isValid()) {
            // The id is recorded before delivery, so a duplicate arriving while the first is still
            // queued is already rejected.
            mReceived.put(pn.getMessageId(), pn.getTimestamp());

            if(mQueue.isRunning()) {
                // When the queue already holds 200 items the offer fails and the notification is
                // dropped, though its id stays recorded.
                mQueue.offer(pn);
            } else {
                handlePush(pn);
            }
        }
    }

    @Override
    public synchronized void addNotificationsListener(NotificationsListener listener) {
        // Held weakly: the caller must keep its own reference, or the listener can be collected
        // and is then pruned without notice.
        mListeners.add(new WeakReference<>(listener));
    }

    @Override
    public void activate() {
        LOG.debug("QueueRunner<PN>.activate() called, already started = {}",  mQueue.isRunning());
        mQueue.start();
    }

    @Override
    public void deactivate() {
        LOG.debug("QueueRunner<PN>.deactivate() called, already stopped = {}", !mQueue.isRunning());
        mQueue.stop();
    }

    private synchronized void handlePush(PushNotification pn) {

        for(Iterator<WeakReference<NotificationsListener>> iter = mListeners.iterator(); iter.hasNext();) {
            NotificationsListener listener = iter.next().get();
            if (listener == null) {
                iter.remove();
                continue;
            }
            listener.onNotification(pn);
        }

        mEnvironment.postEvent(new PushNotificationEvent(pn));
    }

}
