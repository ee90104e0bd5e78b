package net.dalnovan.client.update;

import java.util.List;

/**
 * An event fired by the update manager for user consumption.
 */
public interface UpdateEvent {
    /**
     * Returns a valid set of update identities from the respective update provider.
     *
     * @param candidates The list of candidates; may be empty
     * @param expire if non-null, the point in time at which the current release will be considered unsupported
     * @param releaseType the highest release channel which this client is part of; must be RELEASE, BETA, or ALPHA; never null
     * @param beginUpdate signals whether or not we should be updating now or not.
     */
    void onUpdateAvailable(List<UpdateCandidate> candidates, Long expire, UpdateChannel releaseType, boolean beginUpdate);

    /**
     * No update is available for the users version at this time.
     *
     * @param beginUpdate signals whether we should actually attempt an update.
     */
    @SuppressWarnings("checkstyle:HiddenField")
    void onUpdateUnavailable(boolean beginUpdate);

    /**
     * Simple enum mostly for failures to differentiate each failure type.
     * If this reports Status.STARTED, the user can start to prompt and capture interrupt events.
     *
     * @param status last Status from the Update Manager
     * @param beginUpdate signals whether we should actually attempt an update.
     */
    @SuppressWarnings("checkstyle:HiddenField")
    void onStatus(Status status, boolean beginUpdate);

    /**
     * A progress update as the downloader downloads the update.
     * This only updates approximately every 1% as a potential way to avoid overloading UI consumers or listeners.
     * Highly recommended to not call interrupt until the value has met 100%!!!
     *
     * @param percentComplete the percent through the download that is completed.
     */
    void onDownloadProgress(int percentComplete);
}
