/*
 * Holds logging settings: a file path, a numeric level and an optional listener. Instances come
 * only from the nested Builder, since the constructor is private.
 */
package net.dalnovan.client.pjsipwrapper.config;

public class LoggerConfig {
    private final String mLogFilePath;
    private final long mLogLevel;
    private final LogListener mLogListener;

    private LoggerConfig(String logFilePath, long logLevel, LogListener logListener) {
        mLogFilePath = logFilePath;
        mLogLevel = logLevel;
        mLogListener = logListener;
    }

    public String getLogFilePath() {
        return mLogFilePath;
    }

    public long getLogLevel() {
        return mLogLevel;
    }

    public LogListener getLogListener() {
        return mLogListener;
    }
    
    public static class Builder {
        private String mLogFilePath;
        /**
         * Level defaults to 0 when setLogLevel is not called; path and listener default to null,
         * and create performs no validation.
         */
        private long mLogLevel = 0;
        private LogListener mLogListener;

        public Builder setLogFilePath(String logFilePath) {
            this.mLogFilePath = logFilePath;
            return this;
        }

        public Builder setLogLevel(long logLevel) {
            this.mLogLevel = logLevel;
            return this;
        }

        public Builder setLogListener(LogListener logListener) {
            this.mLogListener = logListener;
            return this;
        }

        /**
         * Each call returns a new instance from the builder's current values, so one builder can
         * produce several configs.
         */
        public LoggerConfig create() {
            return new LoggerConfig(mLogFilePath, mLogLevel, mLogListener);
        }
    }
}
