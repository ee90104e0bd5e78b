/*
 * Collects the application's start-up settings from JVM system properties named "iws.<option>" and
 * from leading "-<option> <value>" command-line pairs into one immutable object.
 * parseSystemArguments feeds the properties into a Builder first and the command line second, so a
 * command-line value overwrites a property for the same option. Builder.create then copies the
 * result into the final fields. Option names are each enum constant lowercased with its
 * underscores removed, held in two static lookup maps. Messages produced while parsing are kept in
 * a static LogHolder and reach a real logger only when fireLogging is called, which then empties
 * the buffer.
 */
package net.dalnovan.iws.ui;

import com.teamdev.jxbrowser.engine.RenderingMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import net.dalnovan.iws.application.ResourceLoader;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Logger;

/**
 * This class handles all System arguments passed to the application.  Implement any new parameters here.
 */
public class SystemArgs {
    /**
     * Marks a command-line token as an option name; only the first occurrence is stripped, so
     * "--apphost" becomes "-apphost" and is reported as unknown.
     */
    private static final String CLI_OPTION_PREFIX = "-";
    /**
     * Prepended to an option name to form the system property key, e.g. "iws.apphost"; property
     * keys are lowercased before matching, so "-Diws.AppHost=x" matches too.
     */
    private static final String JVM_OPTION_PREFIX = "iws.";

    /**
     * Each constant is one recognised setting whose external name is the constant lowercased with
     * underscores dropped, so BROWSER_WEIGHT is spelled "browserweight" both on the command line
     * and after "iws.". A new constant needs a case in Builder.setOptionValue, or its value is
     * ignored with a warning.
     */
    protected enum Option {
        APP_HOST,
        APP_PORT,
        USER,
        PASSWORD,

        BROWSER_WEIGHT,
        WEB_MAP,
        AUTO_UPDATE,
        RUNTIME_DIR,
        EMS_LINK,
        BROWSER_DEBUG,
        WEB_MAP_URL,
        LEGACY_WEB_BROWSER,
        LOGIN_ON_OPEN,
        CHROMIUM_EXEC_DIR,
        CHROMIUM_USER_DATA_DIR,
        JX_BROWSER_TEMP_DIR,
        VENDOR,
        MAP_MQTT_URL;

        /**
         * Builds the constant-to-name map used for both lookup directions; it is filled from
         * values(), so every constant gets an entry.
         */
        private static Map<Option, String> getOptionsToStrings() {
            Map<Option, String> optionsToStrings = new HashMap<>();
            for (Option option : values()) {
                optionsToStrings.put(option, getOptionString(option));
            }
            return optionsToStrings;
        }

        /**
         * Lowercases with the English locale so the result does not depend on the default locale,
         * then removes all underscores: MAP_MQTT_URL gives "mapmqtturl".
         */
        private static String getOptionString(Option option) {
            String optionString = option.toString();
            optionString = StringUtils.lowerCase(optionString, Locale.ENGLISH);
            optionString = StringUtils.remove(optionString, "_");
            return optionString;
        }

        /**
         * Swaps keys and values. Collectors.toMap throws IllegalStateException on a duplicate key,
         * so two constants whose names differ only by underscores would make class initialisation
         * fail.
         */
        private static <V, K> Map<V, K> invert(Map<K, V> map) {
            return map.entrySet()
                    .stream()
                    .collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));
        }
    }

    /**
     * Levels for buffered messages; LogHolder.printLogs maps each one to the logger method of the
     * same name.
     */
    private enum LogLevel {
        INFO, DEBUG, ERROR, WARN;
    }

    /**
     * Must be initialised before STRINGS_TO_OPTIONS, which is derived from it; static initialisers
     * run in textual order.
     */
    private static final Map<Option, String> OPTIONS_TO_STRINGS = Option.getOptionsToStrings();
    private static final Map<String, Option> STRINGS_TO_OPTIONS = Option.invert(OPTIONS_TO_STRINGS);
    /**
     * Shared by every parse in the JVM; messages accumulate across calls until fireLogging clears
     * them.
     */
    private static final LogHolder LOG_HOLDER = new LogHolder();

    private final String mHost;
    private final int mPort;
    private final String mUser;
    private final String mPass;
    private final RenderingMode mBrowserWeight;
    private final boolean mUseWebMap;
    private final boolean mUseAutoUpdate;
    private final String mRuntimeDir;
    private final String mEmsLink;
    private final boolean mBrowserDebug;
    private final String mWebMapUrl;
    private final boolean mIsLegacyWebBrowser;
    private final boolean mLoginOnOpen;
    private final String mChromiumExecDir;
    private final String mChromiumUserDataDir;
    private final String mJxBrowserTempDir;
    private final Vendor mVendor;
    private final String mMapMqttUrl;

    private SystemArgs(String user, String password, String host, int port, RenderingMode browserWeight,
                       boolean useWebMap, boolean useAutoUpdate, String runtimeDir, String emsLink,
                       boolean browserDebug, String webMapUrl, boolean legacyWebBrowser, boolean loginOnOpen,
                       String chromiumExecDir, String chromiumUserDataDir, String jxBrowserTempDir,
                       Vendor vendor, String mapMqttUrl) {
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
        mVendor = vendor;
        mMapMqttUrl = mapMqttUrl;
    }

    /**
     * JVM properties are applied first and command-line pairs second, and each setOptionValue call
     * overwrites its field, so the command line wins when both supply an option. An option
     * supplied by neither keeps the Builder default.
     */
    public static SystemArgs parseSystemArguments(String[] args) {
        Builder builder = new Builder();
        builder = SystemArgs.parseJvmProperties(builder);
        builder = SystemArgs.parseCommandLineArguments(args, builder);
        return builder.create();
    }

    /**
     * Consumes tokens in pairs from the start and stops at the first token not starting with "-":
     * for "-apphost srv -appport 80 file" it sets APP_HOST and APP_PORT and stops at "file". An
     * unknown name consumes only itself, so its value is then tested as the next option name. A
     * trailing name with no value is dropped without a message, and a known option's value is
     * taken as is even if it begins with "-".
     */
    private static Builder parseCommandLineArguments(String[] args, Builder builder) {
        int count = 0;
        while (count < args.length && StringUtils.startsWith(args[count], CLI_OPTION_PREFIX)) {
            String arg = args[count++];
            // Keeps the value read inside the array when the last token is an option name.
            if (count < args.length) {

                String optionWithoutPrefix = StringUtils.substringAfter(arg, CLI_OPTION_PREFIX);
                // Lowercasing lets "-AppHost" match, but underscores are not removed, so
                // "-app_host" is unknown.
                optionWithoutPrefix = StringUtils.lowerCase(optionWithoutPrefix, Locale.ENGLISH);
                if (OPTIONS_TO_STRINGS.containsValue(optionWithoutPrefix)) {
                    builder.setOptionValue(STRINGS_TO_OPTIONS.get(optionWithoutPrefix), args[count++]);
                } else {
                    LOG_HOLDER.appendLog("Unknown option: '" + optionWithoutPrefix + "'", LogLevel.WARN);
                }
            }
        }
        return builder;
    }

    /**
     * Looks up each known option under "iws." plus its name in the lowercased property map; each
     * option is looked up once, so the map's iteration order does not affect the result.
     */
    private static Builder parseJvmProperties(Builder builder) {
        Map<String, String> jvmProperties = SystemArgs.getJvmProperties();
        for (String option : STRINGS_TO_OPTIONS.keySet()) {
            String optionWithPrefix = JVM_OPTION_PREFIX + option;
            if (jvmProperties.containsKey(optionWithPrefix)) {
                builder.setOptionValue(STRINGS_TO_OPTIONS.get(option), jvmProperties.get(optionWithPrefix));
            }
        }
        return builder;
    }

    /**
     * Returns a copy of the system properties with lowercased keys. If reading them throws
     * SecurityException, the error is buffered and whatever was copied so far, possibly nothing,
     * is returned, so parsing continues with defaults. Two keys that differ only in case collapse
     * into one entry.
     */
    private static Map<String, String> getJvmProperties() {
        Map<String, String> jvmArguments = new HashMap<>();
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
     * A non-blank host counts as a local instance; no host, or only whitespace, means the Edge
     * variant, which also decides the runtime directory and Vendor.getAppName.
     */
    public boolean isLocalInstance() {
        return !StringUtils.isBlank(mHost);
    }

    public RenderingMode getBrowserWeight() {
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

    public String getMapMqttUrl() {
        return mMapMqttUrl;
    }

    public boolean isLegacyWebBrowser() {
        return mIsLegacyWebBrowser;
    }

    public boolean isLoginOnOpen() {
        return mLoginOnOpen;
    }

    /**
     * Without RUNTIME_DIR, the path depends on the user's home and on whether a host was given.
     * With user.home "/home/op" and no host it is "/home/op/Dalnovan/Edge IWS". The browser data,
     * browser temp and log directories default to paths under this one.
     */
    public String getRuntimeDirectory() {
        String runtimeDir = mRuntimeDir;
        // The fallback applies only when RUNTIME_DIR was never set; an empty RUNTIME_DIR value is
        // returned as given.
        if (mRuntimeDir == null) {
            String userHome = System.getProperty("user.home");
            if (this.isLocalInstance())
                runtimeDir = userHome + "/Dalnovan/IWS";
            else
                runtimeDir = userHome + "/Dalnovan/Edge IWS";
        }
        return runtimeDir;
    }

    /**
     * An explicit CHROMIUM_USER_DATA_DIR is used as given; otherwise it is
     * "<runtime>/.jxbrowser/data", so it moves with RUNTIME_DIR and with the host setting.
     */
    public String getChromeUserDataDir() {
        String dir = mChromiumUserDataDir;
        if (dir == null) {
            dir = getRuntimeDirectory() + File.separator + ".jxbrowser" + File.separator + "data";
        }
        return dir;
    }

    /**
     * Without CHROMIUM_EXEC_DIR, the path is the "chromium" folder under the install path and
     * external assets sub path reported by ResourceLoader.
     */
    public String getChromeExecDir() {
        if (mChromiumExecDir == null)
            return ResourceLoader.getInstallPath() + File.separator + ResourceLoader.getExternalAssetsSubPath() + File.separator + "chromium";
        else return mChromiumExecDir;
    }

    /**
     * Same fallback as the user data directory but ending in "tmp": with runtime
     * "/home/op/Dalnovan/IWS" on Unix it is "/home/op/Dalnovan/IWS/.jxbrowser/tmp".
     */
    public String getJxBrowserTempDir() {
        if (mJxBrowserTempDir == null) {
            return getRuntimeDirectory() + File.separator + ".jxbrowser" + File.separator + "tmp";
        } else return mJxBrowserTempDir;
    }

    /**
     * Has no option of its own; only RUNTIME_DIR or the host changes it.
     */
    public String getLogDirectory() {
        return getRuntimeDirectory() + File.separator + "logs";
    }

    public Vendor getVendor() {
        return mVendor;
    }

    /**
     * Replays every buffered message in order and then empties the buffer, so a second call prints
     * only messages added since. Parsing can run before the logger exists, and this is how its
     * messages reach it.
     */
    public void fireLogging(Logger logger) {
        LOG_HOLDER.printLogs(logger);
        LOG_HOLDER.clear();
    }

    /**
     * Holds the values used when an option is absent or its value is rejected: port 0, user
     * "IwsGui", empty password, no host, web map and auto update on, hardware-accelerated
     * rendering and the DALNOVAN vendor.
     */
    private static class Builder {
        /**
         * Stays null until APP_HOST is set, which keeps isLocalInstance false.
         */
        private String mHost;
        /**
         * Stays 0 when APP_PORT is absent or not an integer.
         */
        private int mPort;
        private String mUser = "IwsGui";
        private String mPassword = "";
        private boolean mUseWebMap = true;
        private boolean mUseAutoUpdate = true;
        private String mRuntimeDir;
        private String mEmsLink;
        private RenderingMode mBrowserWeight = RenderingMode.HARDWARE_ACCELERATED;
        private boolean mBrowserDebug = false;
        private String mWebMapUrl = null;
        private String mMapMqttUrl;
        private boolean mIsLegacyBrowser;
        private boolean mLoginOnOpen = false;
        private String mChromiumExecDir;
        private String mChromiumUserDataDir;
        private String mJxBrowserTempDir;
        private Vendor mVendor = Vendor.DALNOVAN;

        /**
         * Converts one raw string into its field and buffers a message. A rejected value leaves
         * the field as it was, so a bad command-line value falls back to the JVM property value or
         * the default. A null value changes nothing and logs an error. Returns this for chaining.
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
                            // Integer.parseInt accepts a sign, so "-5" is stored; "80a" or ""
                            // raises NumberFormatException and the previous port stays.
                            mPort = Integer.parseInt(value);
                            LOG_HOLDER.appendLog("Set " + option + " to '" + value + "'", LogLevel.INFO);
                        } catch (NumberFormatException e) {
                            LOG_HOLDER.appendLog("Failed to set " + option + " to " + value + " because it is not a valid integer", LogLevel.ERROR);
                        }
                        break;
                    case USER:
                        LOG_HOLDER.appendLog("Set " + option + " to '" + value + "'", LogLevel.DEBUG);
                        mUser = value;
                        break;
                    case PASSWORD:
                        // The value itself is kept out of the buffered message.
                        LOG_HOLDER.appendLog("Set " + option + " to <redacted>", LogLevel.DEBUG);
                        mPassword = value;
                        break;
                    case AUTO_UPDATE:
                        // Boolean.parseBoolean returns true only for "true" in any letter case, so
                        // "yes" or "1" turns the option off; the other boolean options below
                        // behave the same.
                        mUseAutoUpdate = Boolean.parseBoolean(value);
                        LOG_HOLDER.appendLog("Set " + option + " to '" + mUseAutoUpdate + "'", LogLevel.INFO);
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
                    case BROWSER_WEIGHT:
                        try {
                            int weight = Integer.parseInt(value);
                            // Only 0 and 1 are mapped; for "2" the error is logged, the mode stays
                            // as before, and the following message still reports that unchanged
                            // mode.
                            if (weight == 0) {
                                mBrowserWeight = RenderingMode.HARDWARE_ACCELERATED;
                            } else if (weight == 1) {
                                mBrowserWeight = RenderingMode.OFF_SCREEN;
                            } else
                                LOG_HOLDER.appendLog("Invalid BrowserType supplied (" + weight + ") use 0 = HARDWARE_ACCELERATED, 1 = OFF_SCREEN", LogLevel.ERROR);
                            LOG_HOLDER.appendLog("Set " + option + " to " + mBrowserWeight, LogLevel.INFO);
                        } catch (NumberFormatException e) {
                            LOG_HOLDER.appendLog("Failed to set " + option + " to " + value + " because it is not a valid integer", LogLevel.ERROR);
                        }
                        break;
                    case BROWSER_DEBUG:
                        mBrowserDebug = Boolean.parseBoolean(value);
                        LOG_HOLDER.appendLog("Set " + option + " to '" + mBrowserDebug + "'", LogLevel.INFO);
                        break;
                    case WEB_MAP_URL:
                        mWebMapUrl = value;
                        LOG_HOLDER.appendLog("Set " + option + " to '" + mWebMapUrl + "'", LogLevel.INFO);
                        break;
                    case MAP_MQTT_URL:
                        mMapMqttUrl = value;
                        LOG_HOLDER.appendLog("Set " + option + " to '" + mMapMqttUrl + "'", LogLevel.INFO);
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
                    case VENDOR:
                        try {
                            // Matching ignores case, so "savronik" selects SAVRONIK; an unknown
                            // name leaves the previous vendor and logs a warning listing the
                            // constants, followed by the usual message with the unchanged vendor.
                            mVendor = Vendor.safeParse(value);
                        } catch (Exception e) {
                            LOG_HOLDER.appendLog("Invalid option: " + value + " available [" + Arrays.toString(Vendor.values()) + "]", LogLevel.WARN);
                        }
                        LOG_HOLDER.appendLog("Set " + option + " to '" + mVendor, LogLevel.INFO);
                        break;
                    // Every current Option constant has a case above, so this is reached only by a
                    // constant added without one.
                    default:
                        LOG_HOLDER.appendLog("Option " + option + " has not been implemented yet. Its value of '" + value + "' will be ignored", LogLevel.WARN);
                        break;
                }
            } else
                LOG_HOLDER.appendLog("Failed to set option " + option + " because its value is null", LogLevel.ERROR);
            return this;
        }

        /**
         * Argument order follows the SystemArgs constructor, which takes user and password before
         * host and port; reordering either side must keep the two aligned.
         */
        SystemArgs create() {
            return new SystemArgs(mUser, mPassword, mHost, mPort, mBrowserWeight, mUseWebMap,
                    mUseAutoUpdate, mRuntimeDir, mEmsLink, mBrowserDebug, mWebMapUrl, mIsLegacyBrowser,
                    mLoginOnOpen, mChromiumExecDir, mChromiumUserDataDir, mJxBrowserTempDir, mVendor, mMapMqttUrl);
        }
    }

    /**
     * Simple class that record logs for output after the logger has been initialised.
     */
    private static class LogHolder {
        /**
         * Messages in the order they were added; printLogs replays them in that order.
         */
        private final List<Log> mLogs = new ArrayList<Log>();

        public void appendLog(String log, LogLevel level) {
            mLogs.add(new Log(log, null, level));
        }

        /**
         * Used for failures that carry an exception, which printLogs hands to the logger together
         * with the message.
         */
        public void appendLog(String log, Exception e, LogLevel level) {
            mLogs.add(new Log(log, e, level));
        }

        public void clear() {
            mLogs.clear();
        }

        /**
         * Each entry goes to the logger method matching its level, along with its exception, which
         * is null for entries added without one.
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
         * One buffered message with its level and optional exception.
         */
        private class Log {
            private final String mLog;
            private final LogLevel mLevel;
            private final Exception mException;

            public Log(String log, Exception e, LogLevel level) {
                mLog = log;
                mLevel = level;
                mException = e;
            }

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
