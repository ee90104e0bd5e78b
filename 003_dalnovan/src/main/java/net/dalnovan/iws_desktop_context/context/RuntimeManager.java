package net.dalnovan.iws_desktop_context.context;

import java.net.URL;
import java.util.Locale;

import net.dalnovan.iws_desktop_context.backend.update.UpdateChannel;

/**
 * Supplies runtime and application specific information.
 */
public interface RuntimeManager {

    /**
     * Returns the FFmpeg directory.
     * @return the FFmpeg directory.
     */
    String getFfmpegDir();

    boolean isLocalEpswRuntime();

    /**
     * Returns a {@link URL} for a specified sound file.
     * @param file the requested file.
     * @return a {@link URL} for the specified file
     */
    URL getSoundFile(SoundFile file);

    /**
     * Returns the URL for the application's update repository.
     * @return update repository URL
     */
    String getUpdateRepoUrl();

    /**
     * Returns a String representing the save location of an actual application update.
     * @return location to save update
     */
    String getUpdateDownloadLocation();

    /**
     * Returns the version of the application instance.
     * @return application instance version
     */
    String getVersion();

    /**
     * Returns the update channel of the application.
     * @return application update channel
     */
    UpdateChannel getUpdateChannel();

    /**
     * Returns the application's locale.
     * @return the application's locale.
     */
    Locale getLocale();

    /**
     * Returns the ide runtime mode.
     * @return {@code true} if ide mode is set, {@code false} otherwise.
     */
    boolean isIdeMode();

    /**
     * Returns whether or not to use auto-update
     * @return {@code true} if auto-update is enabled, {@code false} otherwise.
     */
    boolean isUseAutoUpdate();

    /**
     * Returns the application id.
     * @return the application id.
     */
    String getUniqueApplicationId();

    /**
     * Returns the name of application
     * @return the name of the application
     */
    String getApplicationName();

    /**
     * Returns the application executable
     * @return the application executable
     */
    String getApplicationExecutable();

    /**
     * The log file location is returned as a String, not as a File or URL.
     */
    String getLogFile();

}
