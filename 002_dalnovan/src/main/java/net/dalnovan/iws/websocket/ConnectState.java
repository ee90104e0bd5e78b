/*
 * Plain int constants with the distinct values 0 to 4; the private constructor keeps the class
 * from being instantiated.
 */
package net.dalnovan.iws.websocket;

/**
 * States of a WebSocketConnectFuture: waiting for the socket, open, failed, closing, or
 * cancelled before it opened.
 */
final class ConnectState {
    static final int PENDING = 0;
    static final int OPEN = 1;
    static final int FAILED = 2;
    static final int CLOSING = 3;
    static final int CANCELLED = 4;

    private ConnectState() {
    }
}
