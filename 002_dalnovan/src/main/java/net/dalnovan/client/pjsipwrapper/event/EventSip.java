package net.dalnovan.client.pjsipwrapper.event;

/**
 * Pjsip Event Interface
 *
 */
public interface EventSip {
}
