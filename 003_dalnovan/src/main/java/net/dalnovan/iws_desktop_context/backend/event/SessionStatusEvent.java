/*
 * Event describing a session state change as one of three Status values, optionally with a
 * DisconnectReason and a message. The one-argument constructor leaves both extras null; the
 * three-argument form sets them as given. Equality requires the same status, the same reason
 * instance and equal messages, and hashCode mixes all three.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import net.dalnovan.commons.DisconnectReason;

public class SessionStatusEvent implements Event {

    public enum Status {
        DISCONNECTED,
        RECONNECTING,
        RECONNECTED
    }

    private final Status mStatus;
    private final String mMessage;
    private final DisconnectReason mDisconnectReason;

    public SessionStatusEvent(final Status status) {
        this.mStatus = status;
        this.mMessage = null;
        this.mDisconnectReason = null;
    }

    public SessionStatusEvent(final Status status, final DisconnectReason reason, final String message) {
        this.mMessage = message;
        this.mStatus = status;
        this.mDisconnectReason = reason;
    }

    public Status getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public DisconnectReason getDisconnectReason() {
        return mDisconnectReason;
    }

    @Override
    public EventType getEventType() {
        return EventType.SessionStatusEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SessionStatusEvent that = (SessionStatusEvent) o;

        if (mStatus != that.mStatus) return false;
        // The reason is compared by reference, not equals: both null matches, one null fails, and
        // two non-null values must be the same instance.
        if (mDisconnectReason != null) {
            if(that.mDisconnectReason == null || (that.mDisconnectReason != mDisconnectReason)) {
                return false;
            }
        } else if(that.mDisconnectReason != null) {
            return false;
        }

        return mMessage != null ? mMessage.equals(that.mMessage) : that.mMessage == null;
    }

    @Override
    public int hashCode() {
        // Example: a status-only event hashes to status.hashCode() * 961, since both null extras
        // add 0 across two multiplications by 31.
        int result = mStatus != null ? mStatus.hashCode() : 0;
        result = 31 * result + (mMessage != null ? mMessage.hashCode() : 0);
        result = 31 * result + (mDisconnectReason != null ? mDisconnectReason.hashCode() : 0);
        return result;
    }
}
