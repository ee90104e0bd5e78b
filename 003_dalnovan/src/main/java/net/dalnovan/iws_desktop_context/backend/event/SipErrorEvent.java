/*
 * Immutable event wrapping one SipError, with equality and hash derived from that value.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.iws_desktop_context.backend.sip.SipError;

public class SipErrorEvent implements Event {

    private final SipError mSipError;

    public SipErrorEvent(SipError sipError) {
        mSipError = sipError;
    }

    public SipError getSipError() {
        return mSipError;
    }

    @Override
    public EventType getEventType() {
        return EventType.SipErrorEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SipErrorEvent that = (SipErrorEvent) o;

        // Reference comparison of the SipError: two events match only when they hold the very same
        // instance or both hold null.
        return mSipError == that.mSipError;
    }

    @Override
    public int hashCode() {
        return mSipError != null ? mSipError.hashCode() : 0;
    }
}
