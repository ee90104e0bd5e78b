/*
 * Stand-in for org.pjsip.pjsua2.LogEntry (PJSIP's SWIG Java binding, whose native library is
 * not served). One log line handed to a LogWriter: its level and message.
 */
package org.pjsip.pjsua2;

/**
 * Lacks the binding's threadId and threadName.
 */
public class LogEntry {
    private final int mLevel;
    private final String mMsg;

    LogEntry(int level, String msg) {
        mLevel = level;
        mMsg = msg;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getMsg() {
        return mMsg;
    }
}
