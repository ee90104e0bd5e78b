/*
 * Stand-in for org.pjsip.pjsua2.LogConfig (PJSIP's SWIG Java binding, whose native library is
 * not served). Logging settings of the endpoint: level, console level, log file and an optional
 * LogWriter; the stand-in Endpoint writes its own log lines through them.
 */
package org.pjsip.pjsua2;

public class LogConfig {
    private long mLevel = 5;
    private long mConsoleLevel = 4;
    private String mFilename;
    private LogWriter mWriter;

    /**
     * Package-private here, whereas the binding exposes the level and the other getters publicly.
     */
    long getLevel() {
        return mLevel;
    }

    public void setLevel(long level) {
        mLevel = level;
    }

    long getConsoleLevel() {
        return mConsoleLevel;
    }

    public void setConsoleLevel(long consoleLevel) {
        mConsoleLevel = consoleLevel;
    }

    String getFilename() {
        return mFilename;
    }

    public void setFilename(String filename) {
        mFilename = filename;
    }

    LogWriter getWriter() {
        return mWriter;
    }

    public void setWriter(LogWriter writer) {
        mWriter = writer;
    }

    /**
     * Frees the native struct in the real binding; this one holds only Java fields, so there is
     * nothing to free.
     */
    public synchronized void delete() {
    }
}
