package net.dalnovan.iws_desktop_context.context;

/**
 * Manages application preferences.
 */

public interface PreferenceManager {

    /**
     * Sets a preference value.
     */
    void setPreference(String group, String key, String value);

    /**
     * Retrieves a preference value.
     */
    String getPreference(String group, String key);

    /**
     * Deletes a preference value
     */
    String removePreference(String group, String key);

}
