/*
 * Call states carried by CallStatusEvent, from UNDEFINED through ERROR.
 */
package net.dalnovan.client.pjsipwrapper.pjsip;

public enum CallStatus {
    UNDEFINED,
    DISCONNECTED,
    CALLING,
    CONNECTED,
    CONNECTING,
    RECONNECTING,
    ERROR;
}
