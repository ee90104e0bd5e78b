/*
 * Single entry point through which EventSip objects are published.
 */
package net.dalnovan.client.pjsipwrapper.event;

public interface SipEventsManager {

    /**
     * Post event
     */
    void postEvent(EventSip eventSip);
}
