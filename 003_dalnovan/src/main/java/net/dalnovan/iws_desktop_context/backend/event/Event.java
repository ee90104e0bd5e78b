/*
 * Common contract: each implementing event reports a fixed EventType identifying its kind.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public interface Event {
    EventType getEventType();
}
