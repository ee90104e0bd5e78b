/*
 * Told the STOMP session id when a session connects or errors.
 */
package net.dalnovan.iws.websocket;

public interface StompCallback
{
    public void onSessionError(String id);
    public void onSessionConnected(String id);
}
