/*
 * Two mutable flags shared by the notifier and its delayed task, read and written only inside
 * Guarded callbacks: whether a disconnect notice is pending and whether one was shown.
 */
package net.dalnovan.iws.connection;

final class ConnectionFlags {

    private boolean scheduled = false;
    private boolean disconnected = false;

    public final boolean isScheduled() {
        return scheduled;
    }

    public final void setScheduled(final boolean scheduled) {
        this.scheduled = scheduled;
    }

    public final boolean isDisconnected() {
        return disconnected;
    }

    public final void setDisconnected(final boolean disconnected) {
        this.disconnected = disconnected;
    }
}
