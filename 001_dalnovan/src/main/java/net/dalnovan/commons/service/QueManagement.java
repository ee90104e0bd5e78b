package net.dalnovan.commons.service;

import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.XmlMessageEventListener;

public interface QueManagement {
    /**
     * Register a listener to receive events
     *
     * @param listener listener to register
     */
    void register(final XmlMessageEventListener listener);

    /**
     * Remove a listener from receiving events
     *
     * @param listener listener to remove
     * @return true if the listener was removed
     */
    boolean removeListener(final XmlMessageEventListener listener);

    /**
     * Clean the listener references of outstanding references
     */
    void clean();

    /**
     * Notify all the listeners that register for events with the event
     *
     * @param event event to send to the listeners
     */
    void notifyListeners(final XmlEventMessage event);
    /**
     * Gives the reason to every registered listener. QueManager also drops all registrations
     * afterwards.
     */
    void shutdown(final String reason);
}
