/*
 * Maps a numeric PJSIP video direction to a Java value: from returns SEND for 1, RECEIVE for 2 and
 * ANY for every other value, including 0.
 */
package net.dalnovan.client.pjsipwrapper;

public enum VideoDirection {
    /**
     * Send only.
     */
    SEND,
    /**
     * Receive only.
     */
    RECEIVE,
    /**
     * Send and receive.
     */
    ANY;

    public static VideoDirection from(int pjDirection) {
        switch (pjDirection) {
            case 1:
                return SEND;
            case 2:
                return RECEIVE;
            default:
                return ANY;
        }
    }
}
