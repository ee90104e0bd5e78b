/*
 * Holds startup settings read once from command-line pairs and JVM system properties. parseArgs
 * feeds each recognised option into a ConfigBuilder, and build copies the builder's fields into a
 * new instance; the base, data, settings and log paths are worked out on each getter call.
 * Messages produced while parsing go into the shared static buffer, because logging is not yet set
 * up, and are written out later through flushMessages.
 */
package net.dalnovan.iws.core;

import com.teamdev.jxbrowser.engine.RenderingMode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.dalnovan.iws.ui.AppPaths;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Logger;

public final class AppConfig {

    private static final Map<OptionKey, String> optionNames = OptionKey.nameMap ();

    /**
     * Inverse of optionNames, used to turn a parsed option name back into its OptionKey.
     */
    private static final Map<String, OptionKey> optionsByName = OptionKey.invert (optionNames);

    /**
     * Shared with ConfigBuilder and systemProperties; entries build up here until flushMessages
     * empties it.
     */
    static final PendingLog messages = new PendingLog ();

    private final RenderingMode renderingMode;

    private final boolean autoLaunch;

    private final boolean headless;

    private final String customBaseDir;

    private final String cacheDir;

    private final boolean verboseLogging;

    private final String userAgent;

    private final String logDirOverride;

    private final String serverUrl;

    private final boolean disableGpu;

    private final boolean devTools;

    private final String chromiumDirOverride;

    private final String dataDirOverride;

    private final String settingsOverride;

    AppConfig(ConfigBuilder builder) {
        this.renderingMode = builder.getRenderingMode ();
        this.autoLaunch = builder.isAutoLaunch ();
        this.headless = builder.isHeadless ();
        this.customBaseDir = builder.getCustomBaseDir ();
        this.cacheDir = builder.getCacheDir ();
        this.verboseLogging = builder.isVerboseLogging ();
        this.userAgent = builder.getUserAgent ();
        this.disableGpu = builder.isDisableGpu ();
        this.devTools = builder.isDevTools ();
        this.chromiumDirOverride = builder.getChromiumDirOverride ();
        this.dataDirOverride = builder.getDataDirOverride ();
        this.settingsOverride = builder.getSettingsOverride ();
        this.logDirOverride = builder.getLogDirOverride ();
        this.serverUrl = builder.getServerUrl ();
    }

    public static AppConfig parseArgs(String[] args) {
        final ConfigBuilder builder = new ConfigBuilder ();
        int i = 0;
        // Consumes '-name value' pairs until the first argument that does not start with '-'. The
        // name is the text after the first '-', lower-cased, so '-BaseDir x' looks up 'basedir'. A
        // known name consumes its value. An unknown name consumes only itself, so its value is
        // examined next as a key, and '-foo bar -basedir x' stops at 'bar'. A final key with no
        // value is dropped.
        while ( i < args.length && StringUtils.startsWith (args[i], "-") ) {
            final String key = args[i++];
            if ( i < args.length ) {
                final String name = StringUtils.lowerCase (StringUtils.substringAfter (key, "-"));
                if ( optionNames.containsValue (name) ) {
                    builder.setOption (optionsByName.get (name), args[i++]);
                } else {
                    messages.add ("Unknown option: '" + name + "'", LogLevel.WARN);
                }
            }
        }

        // Now we need to see if the system properties have been set. If they have then we will use those values
        final Map<String, String> props = systemProperties ();
        // Runs after the argument loop, so a property 'iws.<name>' overrides the same option given
        // on the command line; property keys were lower-cased in systemProperties for this match.
        for ( Map.Entry<String, OptionKey> entry : optionsByName.entrySet () ) {
            final String propKey = "iws." + entry.getKey ();
            if ( props.containsKey (propKey) ) {
                builder.setOption (entry.getValue (), props.get (propKey));
            }
        }

        return builder.build ();
    }

    /**
     * Copies system properties with lower-cased keys; if reading them throws SecurityException,
     * the error is buffered and whatever was copied so far is returned.
     */
    private static Map<String, String> systemProperties() {
        final Map<String, String> props = new HashMap<> ();
        try {
            final Properties systemProperties = System.getProperties ();
            for ( Map.Entry<Object, Object> entry : systemProperties.entrySet ()) {
                props.put (entry.getKey ().toString ().toLowerCase (), entry.getValue ().toString ());
            }
        } catch ( SecurityException e ) {
            messages.add ("Failed to get JVM arguments", e, LogLevel.ERROR);
        }
        return props;
    }

    public final RenderingMode getRenderingMode() {
        return renderingMode;
    }

    public final boolean isAutoLaunch() {
        return autoLaunch;
    }

    public final boolean isHeadless() {
        return headless;
    }

    public final String getCacheDir() {
        return cacheDir;
    }

    public final boolean isVerboseLogging() {
        return verboseLogging;
    }

    public final String getUserAgent() {
        return userAgent;
    }

    public final String getLogDirOverride() {
        return logDirOverride;
    }

    public final String getServerUrl() {
        return serverUrl;
    }

    /**
     * Unless overridden, this is a 'chromium' folder under the install path's external directory.
     */
    public final String getChromiumDir() {
        if ( chromiumDirOverride == null ) {
            return AppPaths.getInstallPath () + File.separator + AppPaths.getExternalDir () + File.separator + "chromium";
        } else {
            return chromiumDirOverride;
        }
    }

    public final String getDataDir() {
        if ( dataDirOverride == null ) {
            return getBaseDir () + File.separator + ".jxbrowser" + File.separator + "data";
        } else {
            return dataDirOverride;
        }
    }

    /**
     * Falls back to a fixed folder under user.home when no base directory was given; the settings
     * file, the log directory and the default data directory are all built from this value.
     */
    public final String getBaseDir() {
        String baseDir = customBaseDir;
        if ( customBaseDir == null ) {
            baseDir = System.getProperty ("user.home") + File.separator + "Acme" + File.separator + "LNK360";
        }

        return baseDir;
    }

    public final String getSettingsFile() {
        return getBaseDir () + File.separator + ".properties";
    }

    public final String getLogDir() {
        return getBaseDir () + File.separator + "logs";
    }

    /**
     * Writes the buffered messages in the order they were added, then empties the buffer so a
     * second call does not repeat them.
     */
    public static void flushMessages(Logger logger) {
        messages.flushTo (logger);
        messages.clear ();
    }

}
