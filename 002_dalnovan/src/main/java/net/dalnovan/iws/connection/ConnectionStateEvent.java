/*
 * An immutable event that carries one ConnectionState. It is posted on the EventBus when a
 * disconnect notice fires or a lost connection recovers.
 */
package net.dalnovan.iws.connection;

/**
 * Event about current connection.
 */
public class ConnectionStateEvent {

    private final ConnectionState state;

    public ConnectionStateEvent(ConnectionState connectionState) {
        this.state = connectionState;
    }

    public final ConnectionState getState() {
        return state;
    }

}
