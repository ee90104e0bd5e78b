/*
 * An event with no data; its type alone signals a SIP shutdown.
 */
package net.dalnovan.client.pjsipwrapper.event;

public class SipShutdownEvent implements EventSip {

    public SipShutdownEvent() {
    }
}
