/*
 * Runs update work on a fixed pool of three threads. Candidate lookups are fire-and-forget.
 * Downloads are submitted and their Future is kept, so that a later download request or
 * cancelUpdate can interrupt the one in flight.
 */
package net.dalnovan.iws_desktop_context.backend.update;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateServiceImpl implements UpdateService {

    private static final Log LOGGER = LogFactory.getLog(UpdateServiceImpl.class);

    private final ExecutorService mPool;
    /**
     * Future of the latest download; it stays set after that download finishes or is cancelled,
     * and is replaced on each asyncUpdate.
     */
    private Future<?> mDownloadTask;

    public UpdateServiceImpl() {
        mPool = Executors.newFixedThreadPool(3);
    }

    @Override
    public void asyncGetUpdateCandidate(boolean isLocalEpswRuntime, String currentVersion, Locale locale, UpdateChannel updateChannel, String updateRepoUrl, UpdateCandidateListener listener) {
        LOGGER.debug("asyncGetUpdateCandidate is called");
        TaskGetUpdateCandidate taskGetUpdateCandidate =
                new TaskGetUpdateCandidate(isLocalEpswRuntime, currentVersion, locale, updateChannel, updateRepoUrl, listener);
        // execute keeps no handle, so a lookup cannot be cancelled through this class.
        mPool.execute(taskGetUpdateCandidate);
    }

    @Override
    public void asyncUpdate(boolean isLocalEpswRuntime, String currentVersion, String savePath, UpdateCandidate updateCandidate, DownloadUpdateListener listener) {
        LOGGER.debug("update is called");
        // At most one download is tracked: an unfinished previous one is cancelled with
        // interruption, or kept from starting if still queued, before the new task is submitted.
        if (mDownloadTask != null && !mDownloadTask.isDone()) {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
        TaskDirectDownload task = new TaskDirectDownload(isLocalEpswRuntime, currentVersion, savePath, updateCandidate, listener);
        mDownloadTask = mPool.submit(task);
    }

    @Override
    public void cancelUpdate() {
        if (mDownloadTask != null && !mDownloadTask.isDone()) {
            LOGGER.debug("Canceling update");
            mDownloadTask.cancel(true);
        }
    }
}
