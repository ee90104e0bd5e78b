/*
 * Builds an immutable settings object from two sources. JVM system properties prefixed "iws." are
 * applied first, then leading "-name value" pairs from the command line, so a command-line value
 * replaces a property value for the same option. Both paths pass each raw string through
 * Builder.setOptionValue, which parses it into a typed field, and Builder.create copies those
 * fields into a SystemArgs. Parse messages are not logged at once but queued in a static LogHolder
 * that fireLogging prints and empties. The directory getters fall back to paths under the runtime
 * directory when no value was given.
 */
package net.dalnovan.iws.ui;

import com.teamdev.jxbrowser.chromium.BrowserType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Logger;

public class SystemArgs {

    private static final String CLI_OPTION_PREFIX = "-";

    private static final String JVM_OPTION_PREFIX = "iws.";

    /**
     * Each option's lowercase, underscore-free name, for example WEB_MAP_URL maps to "webmapurl";
     * it must be initialised before STRINGS_TO_OPTIONS, which is built from it.
     */
    private static final Map<Option, String> OPTIONS_TO_STRINGS = Option.getOptionsToStrings();

    private static final Map<String, Option> STRINGS_TO_OPTIONS = Option.invert(OPTIONS_TO_STRINGS);

    /**
     * Static, so messages from every parse since the last fireLogging accumulate here, whichever
     * instance calls it.
     */
    private static final LogHolder LOG_HOLDER = new LogHolder();

    /**
     * May be null or blank when no host option was given; isLocalInstance and the
     * runtime-directory default depend on that.
     */
    private final String mHost;

    private final int mPort;

    private final String mUser;

    private final String mPass;

    private final BrowserType mBrowserWeight;

    private final boolean mUseWebMap;

    private final boolean mUseAutoUpdate;

    /**
     * Null means "not given"; getRuntimeDirectory then derives a default.
     */
    private final String mRuntimeDir;

    private final String mEmsLink;

    private final boolean mBrowserDebug;

    private final String mWebMapUrl;

    private final boolean mIsLegacyWebBrowser;

    private final boolean mLoginOnOpen;

    private final String mChromiumExecDir;

    private final String mChromiumUserDataDir;

    private final String mJxBrowserTempDir;

    /**
     * Parameters run user, password, host, port, which differs from the field order, so
     * Builder.create must pass them positionally in exactly this sequence.
     */
    private SystemArgs(String user, String password, String host,
				       int port, BrowserType browserWeight, boolean useWebMap, boolean useAutoUpdate, String runtimeDir,
				       String emsLink, boolean browserDebug, String webMapUrl, boolean legacyWebBrowser,
				       boolean loginOnOpen, String chromiumExecDir, String chromiumUserDataDir, String jxBrowserTempDir) {
        mHost = host;
        mPort = port;
        mUser = user;
        mPass = password;
        mBrowserWeight = browserWeight;
        mUseWebMap = useWebMap;
        mUseAutoUpdate = useAutoUpdate;
        mRuntimeDir = runtimeDir;
        mEmsLink = emsLink;
        mBrowserDebug = browserDebug;
        mWebMapUrl = webMapUrl;
        mIsLegacyWebBrowser = legacyWebBrowser;
        mLoginOnOpen = loginOnOpen;
        mChromiumExecDir = chromiumExecDir;
        mChromiumUserDataDir = chromiumUserDataDir;
        mJxBrowserTempDir = jxBrowserTempDir;
    }

    public static SystemArgs parseSystemArguments(String[] args) {
        Builder builder = new Builder();
        // Order matters: JVM properties go in first and command-line arguments second, so a later
        // setOptionValue for the same option overwrites the earlier one.
        builder = parseJvmProperties(builder);
        builder = parseCommandLineArguments(args, builder);
        return builder.create();
    }

    private static Builder parseCommandLineArguments(String[] args, Builder builder) {
        int count = 0;
        // Scanning stops at the first argument that does not begin with "-", so options must come
        // before any other arguments.
        while (count < args.length && StringUtils.startsWith(args[count], CLI_OPTION_PREFIX)) {
            String arg = args[count++];
            // A trailing flag with no value after it is dropped without a log entry, because count
            // now equals args.length and the loop ends.
            if (count < args.length) {
                // Only the text after the first "-" is kept and then lowercased, so "-AppHost"
                // matches "apphost", while "--apphost" becomes "-apphost" and "-app_host" keeps
                // its underscore; neither is a known option.
                String optionWithoutPrefix = StringUtils.substringAfter(arg, CLI_OPTION_PREFIX);
                optionWithoutPrefix = StringUtils.lowerCase(optionWithoutPrefix);
                if (OPTIONS_TO_STRINGS.containsValue(optionWithoutPrefix)) {
                    // Consumes the next argument as the value whatever it looks like, even if it
                    // also starts with "-".
                    builder.setOptionValue(STRINGS_TO_OPTIONS.get(optionWithoutPrefix), args[count++]);
                } else {
                    LOG_HOLDER.appendLog("Unknown option: '" + optionWithoutPrefix + "'", LogLevel.WARN);
                }
            }
        }
        return builder;
    }

    private static Builder parseJvmProperties(Builder builder) {
        Map<String, String> jvmProperties = getJvmProperties();
        // Keys are looked up in lowercase because getJvmProperties lowercases every property name,
        // so "-Diws.AppPort=8080" is found as "iws.appport" and sets APP_PORT.
        for (String option : STRINGS_TO_OPTIONS.keySet()) {
            String optionWithPrefix = JVM_OPTION_PREFIX + option;
            if (jvmProperties.containsKey(optionWithPrefix)) {
                builder.setOptionValue(STRINGS_TO_OPTIONS.get(option), jvmProperties.get(optionWithPrefix));
            }
        }
        return builder;
    }

    private static Map<String, String> getJvmProperties() {
        Map<String, String> jvmArguments = new HashMap<>();
        // If reading system properties is denied, the error is queued and an empty map is
        // returned, so only command-line options take effect.
        try {
            Properties properties = System.getProperties();
            Set<Object> keySet = properties.keySet();
            for (Object key : keySet) {
                String value = (String) properties.get(key);
                String keyLowerCase = (String) key;
                keyLowerCase = keyLowerCase.toLowerCase();
                jvmArguments.put(keyLowerCase, value);
            }
        } catch (SecurityException e) {
            LOG_HOLDER.appendLog("Failed to get JVM arguments", e, LogLevel.ERROR);
        }
        return jvmArguments;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public String getUser() {
        return mUser;
    }

    public String getPassword() {
        return mPass;
    }

    /**
     * True for any host that is not null, empty or whitespace only; getRuntimeDirectory uses it to
     * pick between its two default folders.
     */
    public boolean isLocalInstance() {
        return !StringUtils.isBlank(mHost);
    }

    public BrowserType getBrowserWeight() {
        return mBrowserWeight;
    }

    public boolean isUseWebMap() {
        return mUseWebMap;
    }

    public boolean isUseAutoUpdate() {
        return mUseAutoUpdate;
    }

    public String getEmsLink() {
        return mEmsLink;
    }

    public boolean isBrowserDebug() {
        return mBrowserDebug;
    }

    public String getWebMapUrl() {
        return mWebMapUrl;
    }

    public boolean isLegacyWebBrowser() {
        return mIsLegacyWebBrowser;
    }

    public boolean isLoginOnOpen() {
        return mLoginOnOpen;
    }

    /**
     * Resolved on every call, not cached. For example, with no runtime dir, a user.home of
     * "/home/u" and a host set, this returns "/home/u/Dalnovan/IWS".
     */
    public String getRuntimeDirectory() {
        String runtimeDir = mRuntimeDir;
        if (mRuntimeDir == null) {
            String userHome = System.getProperty("user.home");
            if (isLocalInstance()) {
                runtimeDir = userHome + "/Dalnovan/IWS";
            } else {
                runtimeDir = userHome + "/Dalnovan/Edge IWS";
            }
        }
        return runtimeDir;
    }

    /**
     * Defaults sit under the runtime directory, for example
     * "/home/u/Dalnovan/IWS/.jxbrowser/data" when "/" is the separator.
     */
    public String getChromeUserDataDir() {
        String dir = mChromiumUserDataDir;
        if (dir == null) {
            dir = getRuntimeDirectory() + File.separator + ".jxbrowser" + File.separator + "data";
        }
        return dir;
    }

    /**
     * Same fallback as getChromeUserDataDir but ending in "chromium"; the default is rebuilt from
     * getRuntimeDirectory on every call.
     */
    public String getChromeExecDir() {
        if (mChromiumExecDir == null) {
            return getRuntimeDirectory() + File.separator + ".jxbrowser" + File.separator + "chromium";
        }
        return mChromiumExecDir;
    }

    /**
     * Falls back to a "tmp" folder beside the chromium and data folders when no temp directory
     * option was given.
     */
    public String getJxBrowserTempDir() {
        if (mJxBrowserTempDir == null) {
            return getRuntimeDirectory() + File.separator + ".jxbrowser" + File.separator + "tmp";
        }
        return mJxBrowserTempDir;
    }

    /**
     * There is no option for this path; it always follows the runtime directory, for example
     * "/home/u/Dalnovan/IWS/logs" with the defaults and "/" as the separator.
     */
    public String getLogDirectory() {
        return getRuntimeDirectory() + File.separator + "logs";
    }

    /**
     * Prints queued messages in the order they were added and then discards them, so a second call
     * prints only messages queued since the first.
     */
    public void fireLogging(Logger logger) {
        LOG_HOLDER.printLogs(logger);
        LOG_HOLDER.clear();
    }

    protected enum Option {

        APP_HOST, APP_PORT, USER, PASSWORD, BROWSER_WEIGHT, WEB_MAP, AUTO_UPDATE, RUNTIME_DIR, EMS_LINK, BROWSER_DEBUG,
        WEB_MAP_URL, LEGACY_WEB_BROWSER, LOGIN_ON_OPEN, CHROMIUM_EXEC_DIR, CHROMIUM_USER_DATA_DIR, JX_BROWSER_TEMP_DIR;

        /**
         * Uses a HashMap, so iteration order over options during JVM-property parsing is not the
         * declaration order; each option is set at most once there, so the order does not change
         * the result.
         */
        private static Map<Option, String> getOptionsToStrings() {
            Map<Option, String> optionsToStrings = new HashMap<>();
            for (Option option : Option.values()) {
                optionsToStrings.put(option, getOptionString(option));
            }
            return optionsToStrings;
        }

        /**
         * Turns the constant name into the external option name, for example LEGACY_WEB_BROWSER
         * becomes "legacywebbrowser".
         */
        private static String getOptionString(Option option) {
            String optionString = option.toString();
            optionString = StringUtils.lowerCase(optionString);
            optionString = StringUtils.remove(optionString, "_");
            return optionString;
        }

        /**
         * Collectors.toMap throws IllegalStateException on duplicate keys, so two constants whose
         * names match once underscores are removed would make class initialisation fail; the
         * current sixteen names are all distinct.
         */
        private static <V, K> Map<V, K> invert(Map<K, V> map) {
            return map.entrySet().stream().collect(Collectors.toMap(Map.Entry::getValue, c -> c.getKey()));
        }

    }

    private enum LogLevel {
        INFO, DEBUG, ERROR, WARN
    }

    /**
     * Holds defaults until options override them: an unset port stays 0, host, runtime dir and EMS
     * link stay null, and the browser weight starts as HEAVYWEIGHT.
     */
    private static class Builder {

        private String mHost;

        private int mPort;

        private String mUser = "IwsGui";

        private String mPassword = "";

        private BrowserType mBrowserWeight = BrowserType.HEAVYWEIGHT;

        private boolean mUseWebMap = true;

        private boolean mUseAutoUpdate = true;

        private String mRuntimeDir;

        private String mEmsLink;

        private boolean mBrowserDebug = false;

        private String mWebMapUrl = null;

        private boolean mIsLegacyBrowser;

        private boolean mLoginOnOpen = false;

        private String mChromiumExecDir;

        private String mChromiumUserDataDir;

        private String mJxBrowserTempDir;

        /**
         * A null value leaves the field untouched and queues an error; each successful set queues
         * a message naming the option and, except for the password, its value.
         */
        Builder setOptionValue(Option option, String value) {
            if (value != null) {
                switch (option) {
                    case APP_HOST:
                        mHost = value;
                        LOG_HOLDER.appendLog("Set " + option + " to '" + value + "'", LogLevel.INFO);
                        break;
                    case APP_PORT:
                        try {
                            // On a non-numeric value the previous port is kept, which is 0 or the
                            // value from a JVM property.
                            mPort = Integer.parseInt(value);
                            LOG_HOLDER.appendLog("Set " + option + " to '" + value + "'", LogLevel.INFO);
                        } catch (NumberFormatException e) {
                            LOG_HOLDER.appendLog("Failed to set " + option + " to " + value
                                    + " because it is not a valid integer", LogLevel.ERROR);
                        }
                        break;
                    case AUTO_UPDATE:
                        // Boolean.parseBoolean yields true only for "true" in any letter case, so
                        // "yes" or "1" turn the setting off rather than being rejected.
                        mUseAutoUpdate = Boolean.parseBoolean(value);
                        LOG_HOLDER.appendLog("Set " + option + " to '" + mUseAutoUpdate + "'", LogLevel.INFO);
                        break;
                    case BROWSER_WEIGHT:
                        try {
                            // Accepts 0 for HEAVYWEIGHT and 1 for LIGHTWEIGHT; for example "2"
                            // queues an error and keeps the previous weight, and a "Set" message
                            // with that unchanged weight is still queued after it.
                            int weight = Integer.parseInt(value);
                            if (weight == 0) {
                                mBrowserWeight = BrowserType.HEAVYWEIGHT;
                            } else if (weight == 1) {
                                mBrowserWeight = BrowserType.LIGHTWEIGHT;
                            } else {
                                LOG_HOLDER.appendLog("Invalid BrowserType supplied (" + weight
                                        + ") use 0 = HEAVYWEIGHT, 1 = LIGHTWEIGHT", LogLevel.ERROR);
                            }
                            LOG_HOLDER.appendLog("Set " + option + " to " + mBrowserWeight, LogLevel.INFO);
                        } catch (NumberFormatException e) {
                            LOG_HOLDER.appendLog("Failed to set " + option + " to " + value
                                    + " because it is not a valid integer", LogLevel.ERROR);
                        }
                        break;
                    case PASSWORD:
                        // The password value is never placed in the log text, and the message goes
                        // out at DEBUG rather than INFO.
                        LOG_HOLDER.appendLog("Set " + option + " to <redacted>", LogLevel.DEBUG);
                        mPassword = value;
                        break;
                    case USER:
                        // Unlike most options, the user name is queued at DEBUG level.
                        LOG_HOLDER.appendLog("Set " + option + " to '" + value + "'", LogLevel.DEBUG);
                        mUser = value;
                        break;
                    case WEB_MAP:
                        mUseWebMap = Boolean.parseBoolean(value);
                        LOG_HOLDER.appendLog("Set " + option + " to '" + mUseWebMap + "'", LogLevel.INFO);
                        break;
                    case RUNTIME_DIR:
                        mRuntimeDir = value;
                        LOG_HOLDER.appendLog("Set " + option + " to '" + mRuntimeDir + "'", LogLevel.INFO);
                        break;
                    case EMS_LINK:
                        mEmsLink = value;
                        LOG_HOLDER.appendLog("Set " + option + " to '" + mEmsLink + "'", LogLevel.INFO);
                        break;
                    case BROWSER_DEBUG:
                        mBrowserDebug = Boolean.parseBoolean(value);
                        LOG_HOLDER.appendLog("Set " + option + " to '" + mBrowserDebug + "'", LogLevel.INFO);
                        break;
                    case WEB_MAP_URL:
                        mWebMapUrl = value;
                        LOG_HOLDER.appendLog("Set " + option + " to '" + mWebMapUrl + "'", LogLevel.INFO);
                        break;
                    case LEGACY_WEB_BROWSER:
                        mIsLegacyBrowser = Boolean.parseBoolean(value);
                        LOG_HOLDER.appendLog("Set " + option + " to '" + mIsLegacyBrowser + "'", LogLevel.INFO);
                        break;
                    case LOGIN_ON_OPEN:
                        mLoginOnOpen = Boolean.parseBoolean(value);
                        LOG_HOLDER.appendLog("Set " + option + " to '" + mLoginOnOpen + "'", LogLevel.INFO);
                        break;
                    case CHROMIUM_EXEC_DIR:
                        mChromiumExecDir = value;
                        LOG_HOLDER.appendLog("Set " + option + " to '" + mChromiumExecDir + "'", LogLevel.INFO);
                        break;
                    case CHROMIUM_USER_DATA_DIR:
                        mChromiumUserDataDir = value;
                        LOG_HOLDER.appendLog("Set " + option + " to '" + mChromiumUserDataDir + "'", LogLevel.INFO);
                        break;
                    case JX_BROWSER_TEMP_DIR:
                        mJxBrowserTempDir = value;
                        LOG_HOLDER.appendLog("Set " + option + " to '" + mJxBrowserTempDir + "'", LogLevel.INFO);
                        break;
                    // Every current constant has its own case, so this branch runs only for a
                    // constant added to Option without a matching case here.
                    default:
                        LOG_HOLDER.appendLog("Option " + option + " has not been implemented yet. "
                                + "Its value of '" + value + "' will be ignored", LogLevel.WARN);
                }
            } else {
                LOG_HOLDER.appendLog("Failed to set option " + option + " because its value is null", LogLevel.ERROR);
            }
            return this;
        }

        /**
         * Can be called more than once; each call copies the current field values into a new
         * object, so later setOptionValue calls do not change one already created.
         */
        SystemArgs create() {
            return new SystemArgs(mUser, mPassword, mHost, mPort, mBrowserWeight,
                    								  mUseWebMap, mUseAutoUpdate, mRuntimeDir, mEmsLink, mBrowserDebug, mWebMapUrl, mIsLegacyBrowser,
                    								  mLoginOnOpen, mChromiumExecDir, mChromiumUserDataDir, mJxBrowserTempDir);
        }

    }

    /**
     * Buffers messages with their level and optional exception so they can be sent to a Logger
     * later through printLogs.
     */
    private static class LogHolder {

        private final List<Log> mLogs = new ArrayList<>();

        public void appendLog(String log, LogLevel level) {
            mLogs.add(new Log(log, null, level));
        }

        public void appendLog(String log, Exception e, LogLevel level) {
            mLogs.add(new Log(log, e, level));
        }

        public void clear() {
            mLogs.clear();
        }

        /**
         * Dispatches on the stored level; entries added without an exception pass null as the
         * throwable.
         */
        public void printLogs(Logger logger) {
            for (Log log : mLogs) {
                if (LogLevel.ERROR.equals(log.getLevel())) {
                    logger.error(log.getLog(), log.getException());
                } else if (LogLevel.INFO.equals(log.getLevel())) {
                    logger.info(log.getLog(), log.getException());
                } else if (LogLevel.DEBUG.equals(log.getLevel())) {
                    logger.debug(log.getLog(), log.getException());
                } else if (LogLevel.WARN.equals(log.getLevel())) {
                    logger.warn(log.getLog(), log.getException());
                }
            }
        }

        /**
         * Immutable record of one queued message; the exception is null for entries added through
         * the two-argument appendLog.
         */
        private class Log {

            private final String mLog;

            private final LogLevel mLevel;

            private final Exception mException;

            public Log(String log, Exception e, LogLevel level) {
                mLog = log;
                mLevel = level;
                mException = e;
            };

            public String getLog() {
                return mLog;
            }

            public LogLevel getLevel() {
                return mLevel;
            }

            public Exception getException() {
                return mException;
            }

        }

    }

}
