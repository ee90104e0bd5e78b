/*
 * Keeps listeners for XML event messages behind weak references and fans each event out to them. A
 * listener with a filter is filed under every message type the filter lists. A listener without
 * one goes into a single list that gets every event. notifyListeners delivers first to the list
 * for the event's message type, then to the unfiltered list, and drops references whose listener
 * has been collected. Every public method synchronizes on this instance, so registration, removal,
 * delivery and shutdown never interleave.
 */
package net.dalnovan.commons.service;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.XmlMessageEventListener;

public class QueManager implements QueManagement {

    /**
     * Holds listeners registered without a filter, weakly: a caller must keep its own reference,
     * or the listener can be collected and silently stop receiving events.
     */
    private final List<WeakReference<XmlMessageEventListener>> mMessageListeners;
    /**
     * Holds filtered listeners keyed by message type; a filter naming three types puts one weak
     * reference into each of three lists.
     */
    private final Map<MessageType, List<WeakReference<XmlMessageEventListener>>> mTypeMessageListeners;

    public QueManager() {
        mMessageListeners = new ArrayList<WeakReference<XmlMessageEventListener>>();
        mTypeMessageListeners = new HashMap<MessageType, List<WeakReference<XmlMessageEventListener>>>();
    }

    /**
     * Removes every entry whose referent is the same object as reference, compared by identity, so
     * duplicates left by repeated registration all go.
     */
    private synchronized <T extends Object> boolean removeReference(final List<WeakReference<T>> weaklings, final T reference) {
        boolean removed = false;
        for (final Iterator<WeakReference<T>> iter = weaklings.iterator(); iter.hasNext(); ) {
            final WeakReference<?> weakRef = iter.next();
            if (weakRef.get() == reference) {
                iter.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Register a listener to receive events
     *
     * @param listener listener to register
     */
    @Override
    public synchronized void register(final XmlMessageEventListener listener) {
        if (listener == null) return;
        // A non-null filter routes the listener only into type lists, never into the unfiltered
        // list. Registering the same listener twice adds a second reference, so it is then
        // notified twice per event.
        if (listener.filter() != null) {
            this.loadTypeFiltered(listener.filter().getTypes(), listener);
        } else {
            this.mMessageListeners.add(new WeakReference<XmlMessageEventListener>(listener));
        }
    }

    /**
     * Creates a type's list on first use. If the filter's type list is null, the listener is
     * registered nowhere and receives nothing.
     */
    protected synchronized void loadTypeFiltered(final List<MessageType> types, final XmlMessageEventListener listener) {
        if (null != listener.filter().getTypes()){
            for (final MessageType type : types) {
                List<WeakReference<XmlMessageEventListener>> refs = this.mTypeMessageListeners.get(type);
                if (refs == null) {
                    refs = new ArrayList<WeakReference<XmlMessageEventListener>>();
                    refs.add(new WeakReference<XmlMessageEventListener>(listener));
                    this.mTypeMessageListeners.put(type, refs);
                } else {
                    refs.add(new WeakReference<XmlMessageEventListener>(listener));
                    this.mTypeMessageListeners.put(type, refs);
                }
            }
        }
    }

    /**
     * Looks the listener up under the types its filter reports now, so removal only finds it if
     * the filter still names the same types as at registration. The result holds the outcome for
     * the last type whose list exists.
     */
    protected synchronized boolean removeFilteredListeners(final XmlMessageEventListener listener) {
        boolean result = false;
        if (listener != null && listener.filter() != null) {
            final List<MessageType> types = listener.filter().getTypes();
            if (null != types) {
                for (final MessageType type : types) {
                    final List<WeakReference<XmlMessageEventListener>> weaklings = this.mTypeMessageListeners.get(type);
                    if (null != weaklings) {
                        result = this.removeReference(weaklings, listener);
                    }
                }
            }
        }
        return result;
    }


    /**
     * Remove a listener from receiving events
     *
     * @param listener listener to remove
     * @return true if the listener was removed
     */
    @Override
    public synchronized boolean removeListener(final XmlMessageEventListener listener) {

        // Both removals run before the check, so the listener is cleared from both structures even
        // when the first one finds it.
        final boolean flag = this.removeReference(this.mMessageListeners, listener);
        final boolean listFlag = this.removeFilteredListeners(listener);
        if (!flag && !listFlag){
            return false;
        }
        return true;
    }

    @Override
    public synchronized void shutdown(final String reason) {
        for (final WeakReference<XmlMessageEventListener> wl : this.mMessageListeners) {
            final XmlMessageEventListener listener = wl.get();
            if (listener != null) {
                listener.shutdown(reason);
            }
        }
        // A listener filed under several types receives shutdown once for each list it is in.
        final Collection<List<WeakReference<XmlMessageEventListener>>> others = this.mTypeMessageListeners.values();
        if (others != null && !others.isEmpty()){
            for (final List<WeakReference<XmlMessageEventListener>> weaklings: others) {
                if (weaklings != null && !weaklings.isEmpty()) {
                    for (final WeakReference<XmlMessageEventListener> wl : weaklings) {
                        final XmlMessageEventListener listener = wl.get();
                        if (listener != null) {
                            listener.shutdown(reason);
                        }
                    }
                }
            }
        }
        // Clearing after the calls leaves no listener registered, so later events reach nobody
        // until listeners register again.
        this.clean();

    }
    /**
     * Clean the listener references of outstanding references
     */
    @Override
    public synchronized void clean() {
        this.mMessageListeners.clear();
        this.mTypeMessageListeners.clear();
    }

    /**
     * Notify all the listeners that register for events with the event
     *
     * @param event event to send to the listeners
     */
    @Override
    public synchronized void notifyListeners(final XmlEventMessage event) {

        // Typed listeners hear first. An event with no message or message type skips this step and
        // reaches only unfiltered listeners, and a null event fails here before either group.
        this.notifyTypeListeners(event);

        this.notifyListListeners(this.mMessageListeners, event);


    }

    public synchronized void notifyTypeListeners(final XmlEventMessage event){
        if (null != event.getMessage() && null != event.getMessage().getMessageType()) {
            final List<WeakReference<XmlMessageEventListener>> weaklings = this.mTypeMessageListeners.get(event.getMessage().
                    getMessageType());
            if (null != weaklings) {
                this.notifyListListeners(weaklings, event);
            }
        }
    }

    protected synchronized void notifyListListeners(final List<WeakReference<XmlMessageEventListener>> listeners, final XmlEventMessage event) {
        // Collected references are gathered here and removed after the loop, because removing
        // inside the for-each would break its iterator.
        final List<WeakReference<XmlMessageEventListener>> toRemove = new ArrayList<WeakReference<XmlMessageEventListener>>();
        try {
            for (final WeakReference<XmlMessageEventListener> wl : listeners) {
                final XmlMessageEventListener listener = wl.get();
                if (null != listener) {
                    // Each listener's exception is swallowed so that one failing listener does not
                    // stop delivery to the rest.
                    try {
                        listener.onMessage(event);
                    } catch (Exception ex) {
                        //Do nothing
                    }
                } else {
                    toRemove.add(wl);
                }
            }
        } catch (Exception ex) {
            //Do nothing
        }
        try {
            for (final WeakReference<XmlMessageEventListener> wl : toRemove) {
                // A cleared reference is removed from the unfiltered list and from the list for
                // this event's type, whichever one held it.
                this.mMessageListeners.remove(wl);
                final List<WeakReference<XmlMessageEventListener>> weaklings = this.mTypeMessageListeners.
                        get(event.getMessage().getMessageType());
                if (null != weaklings) {
                    weaklings.remove(wl);
                }
            }
        } catch (Exception ex) {
            //Do nothing
        }
    }
}
