/*
 * Declares three update operations: looking up a candidate for a version, channel and repository
 * URL, fetching a chosen candidate to a save path, and cancelling that fetch.
 */
package net.dalnovan.iws_desktop_context.backend.update;

import java.util.Locale;

public interface UpdateService {

    void asyncGetUpdateCandidate(boolean isLocalEpswRuntime, String currentVersion, Locale locale, UpdateChannel updateChannel, String updateRepoUrl, UpdateCandidateListener listener);

    void asyncUpdate(boolean isLocalEpswRuntime, String currentVersion, String savePath, UpdateCandidate updateCandidate, DownloadUpdateListener listener);

    void cancelUpdate();

}
