/*
 * Lists the supported option names; nameMap gives each its lower-case name, and invert builds the
 * reverse lookup from such a map so that names can be matched without regard to case.
 */
package net.dalnovan.iws.core;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Command-line options read by AppConfig.parseArgs ("-Name value") and by the matching
 * "-Diws.name=value" system properties. Names are matched in lower case.
 */
enum OptionKey {
    RenderingMode,
    AutoLaunch,
    Headless,
    BaseDir,
    CacheDir,
    VerboseLogging,
    UserAgent,
    DisableGpu,
    DevTools,
    ChromiumDirOverride,
    DataDirOverride,
    SettingsOverride,
    LogDirOverride,
    ServerUrl;

    /**
     * @return Each option with its lower-case name, as parseArgs looks it up
     */
    static Map<OptionKey, String> nameMap() {
        final Map<OptionKey, String> names = new EnumMap<>(OptionKey.class);
        for (OptionKey key : values()) {
            // For example, ChromiumDirOverride maps to chromiumdiroverride.
            names.put(key, key.name().toLowerCase());
        }
        return names;
    }

    /**
     * @return The given map with keys and values swapped
     */
    static Map<String, OptionKey> invert(Map<OptionKey, String> names) {
        final Map<String, OptionKey> byName = new HashMap<>();
        for (Map.Entry<OptionKey, String> entry : names.entrySet()) {
            // A repeated name keeps the last key seen; the names from nameMap are distinct, so
            // none collide.
            byName.put(entry.getValue(), entry.getKey());
        }
        return byName;
    }
}
