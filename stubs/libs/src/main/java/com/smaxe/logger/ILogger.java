/*
 * Stand-in for com.smaxe.logger.ILogger (the logger interface of the smaxe RTSP/RTP player SDK,
 * which is not served). 003 RtspPlayer/RtpPlayer hold one (from Loggers) and let callers set
 * their own through VideoPlayer.setLogger().
 */
package com.smaxe.logger;

public interface ILogger {

    /**
     * @param level message level, 0 the most important
     * @param message the message
     */
    void log(int level, String message);
}
