/*
 * The two states carried to subscribers by ConnectionStateEvent.
 */
package net.dalnovan.iws.connection;

public enum ConnectionState {
    CONNECTED,
    DISCONNECTED
}
