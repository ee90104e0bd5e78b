package net.dalnovan.client.update;

/**
 * Both async methods return at once and report through their listener. UpdateServiceImpl tracks
 * only one download, so a new asyncUpdate cancels the previous one.
 */
public interface UpdateService {

    /**
     * Get the available update candidates and notify
     * the listener with them.
     * This will be called asynchronously.
     *
     * @param listener instance to notify when job is done
     */
    void asyncGetUpdateCandidate(UpdateProperties updateProperties, UpdateCandidateListener listener);


    /**
     * Perform the update from the candidate object.
     * This will be called asynchronously.
     *
     * @param updateCandidate update information
     * @param listener        instance to notify when job is done
     */
    void asyncUpdate(UpdateProperties updateProperties, UpdateCandidate updateCandidate, DownloadUpdateListener listener);

    /**
     * Cancel the update download.
     */
    void cancelUpdate();

}
