package net.dalnovan.iws_desktop_context.context;

import java.io.File;

import net.dalnovan.iws_desktop_context.backend.update.UpdateCandidate;

/**
 * Checks for and downloads application updates.
 */
public interface UpdateManager {

    /**
     * Checks for application updates.
     * @param manual Indicates whether an update check was manually requested by the user or automatically.
     * @param silent Silently checks for updates.
     */
    void asyncCheckForUpdate(boolean manual, boolean silent);

    /**
     * Downloads an application update.
     * @param updateCandidate the update candidate.
     */
    void asyncDownloadUpdate(UpdateCandidate updateCandidate);

    /**
     * Cancels the update download.
     */
    void cancelDownloadUpdate();

    /**
     * Returns whether the application is downloading an update.
     * @return {@code true} if downloading, {@code false} otherwise
     */
    boolean isDownloadingUpdate();

    /**
     * Returns file of downloaded update
     * @return downloaded update file
     */
    File getInstaller();

    /**
     * Returns the same candidate type that asyncDownloadUpdate accepts, so the result can be
     * passed straight to it.
     */
    UpdateCandidate getKnownUpdateCandidate();

}
