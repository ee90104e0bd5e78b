package net.dalnovan.client.update;

import java.util.List;

/**
 * All check and download methods return before the work finishes, and results arrive through
 * UpdateEvent. UpdateManagerImpl throws IllegalStateException from them until startLooper has been
 * called. It also refuses a new check or download while a download is running.
 */
public interface UpdateManager {

    /**
     * Start looking for updates.
     */
    void startLooper();

    /**
     * Stop checking for updates.
     */
    void stopLooper();

    /**
     * Check for available updates asynchronously.
     * It will notify {@link UpdateEvent} when update check ended.
     *
     * @param notifyIfAvail    flag to indicate user wants to be notified if update
     *                         is available
     * @param notifyIfNotAvail flag to indicate user wants to be notified if update
     *                         is not available
     */
    void asyncCheckForUpdate(boolean notifyIfAvail, boolean notifyIfNotAvail);

    /**
     * Download update asynchronously.
     *
     * @param candidate a candidate to download
     * @param mandatory if <code>true</code> means the user must upgrade
     */
    void asyncDownloadUpdate(UpdateCandidate candidate, boolean mandatory);

    /**
     * Cancel download update.
     * It will cancel {@link UpdateManager#asyncDownloadUpdate(UpdateCandidate, boolean)}.
     */
    void cancelDownloadUpdate();

    /**
     *
     * @return <code>true</code> if a download is in progress
     */
    boolean isDownloadingUpdate();

    /**
     *
     * @return the list of available update candidates
     */
    List<UpdateCandidate> getKnownUpdateCandidates();

    /**
     * Download candidate can be <code>NULL</code>
     *
     * @return a download candidate
     */
    UpdateCandidate getDownloadCandidate();
}
