/*
 * Stand-in for com.smaxe.logger.support.Loggers (logger factory of the smaxe RTSP/RTP player SDK,
 * which is not served). 003 RtspPlayer/RtpPlayer create a standard-output logger with
 * createSoLogger(level, name) and fall back to createNullLogger() when given none.
 */
package com.smaxe.logger.support;

import com.smaxe.logger.ILogger;

public final class Loggers {

    private Loggers() {
    }

    /**
     * @param level the highest message level written
     * @param name the name put before each line
     * @return a logger writing to standard output
     */
    public static ILogger createSoLogger(final int level, final String name) {
        return (messageLevel, message) -> {
            if (messageLevel <= level) {
                System.out.println("[" + name + "] " + message);
            }
        };
    }

    /**
     * @return a logger that drops every message
     */
    public static ILogger createNullLogger() {
        return (messageLevel, message) -> {
        };
    }
}
