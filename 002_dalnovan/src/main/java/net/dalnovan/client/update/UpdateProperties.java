package net.dalnovan.client.update;

import java.util.Locale;

/**
 * getVersion must be w.x.y.z for version comparisons. getUpdateDownloadLocation names the
 * directory whose files the installer cleaner deletes.
 */
public interface UpdateProperties {

    /**
     *
     * @return version of the client
     */
    String getVersion();

    /**
     *
     * @return locale of the client
     */
    Locale getLocale();

    /**
     *
     * @return update channel
     */
    UpdateChannel getUpdateChannel();

    /**
     *
     * @return update server URL
     */
    String getUpdateRepoUrl();

    /**
     *
     * @return directory where downloaded installers are stored on the file system
     */
    String getUpdateDownloadLocation();

    /**
     *
     * @return client variant
     */
    String getVariant();
}
