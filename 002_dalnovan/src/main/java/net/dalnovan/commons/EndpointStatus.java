/*
 * Maps a free-text status string onto one of four endpoint states, ignoring case.
 */
package net.dalnovan.commons;

public enum EndpointStatus {
    UP, DOWN, BUSY, UNKNOWN;

    /**
     * "up", "down" and "busy" match in any letter case; null or any other text, such as "offline",
     * yields UNKNOWN, so the result is never null.
     */
    public static EndpointStatus getValue(String status) {
        EndpointStatus statusVal;
        if ("up".equalsIgnoreCase(status)) {
            statusVal = UP;
        } else if ("down".equalsIgnoreCase(status)) {
            statusVal = DOWN;
        } else if ("busy".equalsIgnoreCase(status)) {
            statusVal = BUSY;
        } else {
            statusVal = UNKNOWN;
        }

        return statusVal;
    }
}
