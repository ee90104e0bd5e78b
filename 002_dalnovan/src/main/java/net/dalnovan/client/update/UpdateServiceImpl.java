/*
 * Runs candidate lookups and installer downloads as tasks on a shared pool and keeps the Future of
 * the latest download so it can be canceled. Callers get results only through the listeners passed
 * to the tasks.
 */
package net.dalnovan.client.update;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateServiceImpl implements UpdateService {

    private static final Logger LOG = LoggerFactory.getLogger(UpdateServiceImpl.class);

    /**
     * The three threads are shared by lookup and download tasks.
     */
    private final ExecutorService mPool = Executors.newFixedThreadPool(3);
    private Future<?> mDownloadTask = null;

    @Override
    public void asyncGetUpdateCandidate(UpdateProperties updateProperties, UpdateCandidateListener listener) {
        LOG.debug("asyncGetUpdateCandidate is called");

        mPool.execute(new TaskGetUpdateCandidate(updateProperties, listener));
    }

    @Override
    public void asyncUpdate(UpdateProperties updateProperties, UpdateCandidate updateCandidate, DownloadUpdateListener listener) {
        LOG.debug("update is called");

        // Starting a new download interrupts an unfinished earlier one before the new task is
        // submitted.
        if (mDownloadTask != null && !mDownloadTask.isDone()) {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
        TaskDirectDownload task = new TaskDirectDownload(updateProperties, updateCandidate, listener);
        mDownloadTask = mPool.submit(task);
    }

    @Override
    public void cancelUpdate() {
        // The isDone check makes this a no-op when no download runs; the Future is kept.
        if (mDownloadTask != null && !mDownloadTask.isDone()) {
            LOG.debug("Canceling update");
            mDownloadTask.cancel(true);
        }
    }
}
