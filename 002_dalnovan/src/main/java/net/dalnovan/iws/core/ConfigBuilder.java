/*
 * Collects startup options for AppConfig.parseArgs. setOption converts each string value, stores
 * it in the matching field and records an info, warning or error message in AppConfig's shared
 * buffer. build then passes this builder to the AppConfig constructor, which copies every field.
 * Fields that are never set keep the defaults declared here, and a later setOption for the same
 * key overwrites an earlier one.
 */
package net.dalnovan.iws.core;

import com.teamdev.jxbrowser.engine.RenderingMode;

final class ConfigBuilder {

    /**
     * Defaults apply when no argument or property names the option: auto-launch and headless start
     * true, rendering is hardware accelerated, and the server URL has a fixed value.
     */
    private boolean autoLaunch = true;

    private boolean headless = true;

    /**
     * A null here makes AppConfig derive the base directory from user.home.
     */
    private String customBaseDir;

    private String cacheDir;

    private RenderingMode renderingMode = RenderingMode.HARDWARE_ACCELERATED;

    private boolean verboseLogging = false;

    private String userAgent = null;

    private boolean disableGpu;

    private boolean devTools = false;

    private String chromiumDirOverride;

    private String dataDirOverride;

    private String settingsOverride;

    private String logDirOverride;

    private String serverUrl = "https://server.example";

    final RenderingMode getRenderingMode() {
        return renderingMode;
    }

    final boolean isAutoLaunch() {
        return autoLaunch;
    }

    final boolean isHeadless() {
        return headless;
    }

    final String getCustomBaseDir() {
        return customBaseDir;
    }

    final String getCacheDir() {
        return cacheDir;
    }

    final boolean isVerboseLogging() {
        return verboseLogging;
    }

    final String getUserAgent() {
        return userAgent;
    }

    public final String getLogDirOverride() {
        return logDirOverride;
    }

    final boolean isDisableGpu() {
        return disableGpu;
    }

    final boolean isDevTools() {
        return devTools;
    }

    final String getChromiumDirOverride() {
        return chromiumDirOverride;
    }

    final String getDataDirOverride() {
        return dataDirOverride;
    }

    final String getSettingsOverride() {
        return settingsOverride;
    }

    public final String getServerUrl() {
        return serverUrl;
    }

    final ConfigBuilder setOption(OptionKey key, String value) {
        // A null value is logged as an error and leaves every field unchanged.
        if ( value == null ) {
            AppConfig.messages.add ("Failed to set option " + key + " because its value is null", LogLevel.ERROR);
            return this;
        }
        switch ( key ) {
            // Accepts only the integers 0 and 1: '0' selects HARDWARE_ACCELERATED and '1' selects
            // OFF_SCREEN. Another integer such as '2' logs an error and keeps the previous mode,
            // yet the 'Set' info message below still reports that mode. A non-integer such as
            // 'abc' logs only an error.
            case RenderingMode:
                try {
                    final int type = Integer.parseInt (value);
                    if ( type == 0 ) {
                        renderingMode = RenderingMode.HARDWARE_ACCELERATED;
                    } else if ( type == 1 ) {
                        renderingMode = RenderingMode.OFF_SCREEN;
                    } else {
                        AppConfig.messages.add (
                                "Invalid BrowserType supplied (" + type + ") use 0 = HARDWARE_ACCELERATED, 1 = OFF_SCREEN", LogLevel.ERROR);
                    }
                    AppConfig.messages.add ("Set " + key + " to " + renderingMode, LogLevel.INFO);
                } catch ( NumberFormatException e ) {
                    AppConfig.messages.add ("Failed to set " + key + " to " + value + " because it is not a valid integer", LogLevel.ERROR);
                }
                break;
            // Boolean options use Boolean.parseBoolean, so only 'true' in any letter case gives
            // true; 'yes' or '1' quietly set false.
            case AutoLaunch:
                this.autoLaunch = Boolean.parseBoolean (value);
                AppConfig.messages.add ("Set " + key + " to '" + autoLaunch + "'", LogLevel.INFO);
                break;
            case Headless:
                this.headless = Boolean.parseBoolean (value);
                AppConfig.messages.add ("Set " + key + " to '" + headless + "'", LogLevel.INFO);
                break;
            // String options are stored as given, with no path or URL validation.
            case BaseDir:
                this.customBaseDir = value;
                AppConfig.messages.add ("Set " + key + " to '" + customBaseDir + "'", LogLevel.INFO);
                break;
            case CacheDir:
                this.cacheDir = value;
                AppConfig.messages.add ("Set " + key + " to '" + cacheDir + "'", LogLevel.INFO);
                break;
            case VerboseLogging:
                this.verboseLogging = Boolean.parseBoolean (value);
                AppConfig.messages.add ("Set " + key + " to '" + verboseLogging + "'", LogLevel.INFO);
                break;
            case UserAgent:
                this.userAgent = value;
                AppConfig.messages.add ("Set " + key + " to '" + userAgent + "'", LogLevel.INFO);
                break;
            case DisableGpu:
                this.disableGpu = Boolean.parseBoolean (value);
                AppConfig.messages.add ("Set " + key + " to '" + disableGpu + "'", LogLevel.INFO);
                break;
            case DevTools:
                this.devTools = Boolean.parseBoolean (value);
                AppConfig.messages.add ("Set " + key + " to '" + devTools + "'", LogLevel.INFO);
                break;
            case ChromiumDirOverride:
                this.chromiumDirOverride = value;
                AppConfig.messages.add ("Set " + key + " to '" + chromiumDirOverride + "'", LogLevel.INFO);
                break;
            case DataDirOverride:
                this.dataDirOverride = value;
                AppConfig.messages.add ("Set " + key + " to '" + dataDirOverride + "'", LogLevel.INFO);
                break;
            case SettingsOverride:
                this.settingsOverride = value;
                AppConfig.messages.add ("Set " + key + " to '" + settingsOverride + "'", LogLevel.INFO);
                break;
            case LogDirOverride:
                this.logDirOverride = value;
                AppConfig.messages.add ("Set " + key + " to '" + logDirOverride + "'", LogLevel.INFO);
                break;
            case ServerUrl:
                this.serverUrl = value;
                AppConfig.messages.add ("Set " + key + " to '" + serverUrl + "'", LogLevel.INFO);
                break;
            // Reached for any OptionKey constant without a case above; the value is dropped with a
            // warning.
            default:
                AppConfig.messages.add ("Option " + key + " has not been implemented yet. Its value of '" + value + "' will be ignored",
                        LogLevel.WARN);
                break;
        }
        return this;
    }

    /**
     * The new AppConfig copies the fields, so later setOption calls do not change it.
     */
    final AppConfig build() {
        return new AppConfig (this);
    }

}
