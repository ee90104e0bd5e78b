/*
 * Coordinates update checks, installer downloads and cleanup of the download directory on top of
 * an UpdateService, reporting every outcome through UpdateEvent. startLooper must run first: it
 * sets mInit and starts an UpdateLooper, and checkInit makes the check, download, cancel and
 * isDownloadingUpdate methods throw IllegalStateException until then. A check stores the returned
 * candidates, reports them, then starts a background thread that prunes the download directory. A
 * download either reuses an installer file that already exists or starts a service download whose
 * listener clears the shared mIsUpdating flag and reports the result.
 */
package net.dalnovan.client.update;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UpdateManagerImpl implements UpdateManager {

    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 ms, well within int range; handed to each UpdateLooper
     * created by startLooper.
     */
    private static final int SLEEP_TIME = 3 * 60 * 60 * 1000; // 3 hours
    private static final Logger LOG = LoggerFactory.getLogger(UpdateManagerImpl.class);

    private final UpdateService mUpdateService;
    private final UpdateEvent mUpdateEvent;
    private final UpdateProperties mUpdateProperties;

    private UpdateLooper mUpdateLooper;
    private List<UpdateCandidate> mKnownCandidates;
    private UpdateCandidate mDownloadCandidate;
    /**
     * Only startLooper sets this and stopLooper leaves it true, so the checked methods stay
     * callable after the looper stops.
     */
    private boolean mInit;
    /**
     * True from the start of a service download until a listener callback or cancelDownloadUpdate
     * clears it; while true, both checks and new downloads are refused with
     * FAILED_ALREADY_IN_PROGRESS.
     */
    private boolean mIsUpdating;
    /**
     * The cleaner thread sets this back to false, and volatile makes that reset visible to later
     * asyncCleanInstallers calls.
     */
    private volatile boolean mIsCleaningInstallers;

    UpdateManagerImpl(UpdateEvent updateEvent, UpdateService updateService, UpdateProperties updateProperties) {
        this.mUpdateService = updateService;
        this.mUpdateEvent = updateEvent;
        this.mUpdateProperties = updateProperties;
    }

    @Override
    public void startLooper() {
        mInit = true;
        if (LOG.isDebugEnabled()) {
            LOG.debug("Starting update looper");
        }
        // A second start without a stop keeps the running looper and only logs.
        if (mUpdateLooper == null) {
            mUpdateLooper = new UpdateLooper(this, SLEEP_TIME);
            mUpdateLooper.start();
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Update Looper already running");
            }
        }
    }

    @Override
    public void stopLooper() {
        if (mUpdateLooper != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Shutting down UpdateManager");
            }
            mUpdateLooper.stop();
            // Clearing the reference lets a later startLooper create a new looper.
            mUpdateLooper = null;
        }
    }

    @Override
    public void asyncCheckForUpdate(final boolean notifyIfAvail, final boolean notifyIfNotAvail) {
        checkInit();

        // A download in progress also blocks a check; false is passed as the mandatory flag
        // because a check has none.
        if (mIsUpdating) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Update already in progress");
            }
            mUpdateEvent.onStatus(Status.FAILED_ALREADY_IN_PROGRESS, false);
            return;
        }

        // The callback runs on the service's thread; both fields are reset first so results from
        // an earlier check never survive a new one.
        mUpdateService.asyncGetUpdateCandidate(mUpdateProperties, (updateCandidates, expiry, type) -> {
            mDownloadCandidate = null;
            mKnownCandidates = null;
            // An empty result leaves mKnownCandidates null, so the cleanup after this branch
            // receives null and deletes every entry in the download directory.
            if (!updateCandidates.isEmpty()) {
                mKnownCandidates = updateCandidates;
                mUpdateEvent.onUpdateAvailable(updateCandidates, expiry, type, notifyIfAvail);
            } else {
                mUpdateEvent.onUpdateUnavailable(notifyIfNotAvail);
            }

            // clean installers here
            asyncCleanInstallers(getKnownUpdateCandidates());
        });
    }

    @Override
    public void asyncDownloadUpdate(final UpdateCandidate updateCandidate, final boolean mandatory) {
        checkInit();
        Path path = null;
        // A path is built only when the candidate already records a file location, i.e. an earlier
        // download finished.
        if (updateCandidate != null && updateCandidate.getFileLocation() != null) {
            path = Paths.get(updateCandidate.getFileLocation());
        }
        if (mIsUpdating) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Update already in progress");
            }
            mUpdateEvent.onStatus(Status.FAILED_ALREADY_IN_PROGRESS, mandatory);
        } else if (path != null && Files.exists(path)) {
            mDownloadCandidate = updateCandidate;
            mUpdateEvent.onStatus(Status.DOWNLOADED, mandatory);
        } else {
            // The flag is set before the service call so any call made while the download runs
            // hits the in-progress branch.
            mIsUpdating = true;
            mDownloadCandidate = updateCandidate;
            if (LOG.isDebugEnabled()) {
                LOG.debug("Downloading candidate is " + mDownloadCandidate);
            }
            mUpdateEvent.onStatus(Status.STARTED, mandatory);
            mUpdateService.asyncUpdate(mUpdateProperties, updateCandidate, new DownloadUpdateListener() {
                @Override
                public void success(Path file) {
                    mIsUpdating = false;
                    // Storing the absolute path lets a later request for this candidate take the
                    // file-exists branch and lets cleanup keep this file.
                    updateCandidate.setFileLocation(file.toAbsolutePath().toString());
                    mUpdateEvent.onStatus(Status.DOWNLOADED, mandatory);
                }

                @Override
                public void failed(UpdateFailed error) {
                    // Only file-validation failures get their own status; every other UpdateFailed
                    // value becomes FAILED.
                    switch (error) {
                        case FAILED_FILE_VALIDATION:
                            mUpdateEvent.onStatus(Status.FAILED_FILE_VERIFICATION, mandatory);
                            break;
                        default:
                            mUpdateEvent.onStatus(Status.FAILED, mandatory);
                    }
                    mIsUpdating = false;
                }

                @Override
                public void canceled() {
                    mUpdateEvent.onStatus(Status.CANCELED, mandatory);
                    mIsUpdating = false;
                }

                @Override
                public void progress(int percent) {
                    mUpdateEvent.onDownloadProgress(percent);
                }
            });
        }
    }

    @Override
    public boolean isDownloadingUpdate() {
        checkInit();
        return mIsUpdating;
    }

    @Override
    public List<UpdateCandidate> getKnownUpdateCandidates() {
        return mKnownCandidates;
    }

    @Override
    public UpdateCandidate getDownloadCandidate() {
        return mDownloadCandidate;
    }

    @Override
    public void cancelDownloadUpdate() {
        checkInit();
        mUpdateService.cancelUpdate();
        // The flag is cleared right away instead of waiting for the listener's canceled callback.
        mIsUpdating = false;
    }

    private void checkInit() {
        if (!mInit) {
            throw new IllegalStateException("Must call startLooper first!");
        }
    }

    /**
     * The synchronized check-and-set of the flag allows one cleaner thread at a time; a call made
     * while one is running is dropped, not queued.
     */
    private synchronized void asyncCleanInstallers(final List<UpdateCandidate> updateCandidates) {
        if (!mIsCleaningInstallers) {
            mIsCleaningInstallers = true;
            new Thread(() -> {
                long startTime = System.currentTimeMillis();
                String updateDropzone = mUpdateProperties.getUpdateDownloadLocation();
                try {
                    // A blank location or a path that is not a directory means nothing is deleted.
                    if (!StringUtils.isEmpty(updateDropzone)) {
                        Path directory = Paths.get(updateDropzone);
                        if (Files.isDirectory(directory)) {
                            try (DirectoryStream<Path> files = Files.newDirectoryStream(directory)) {
                                if (files != null) {
                                    for (Path deleteFile : files) {
                                        // keep installers of known candidates unless the current version is among them
                                        if (updateCandidates != null
                                                && !containsVersion(updateCandidates, mUpdateProperties.getVersion())
                                                && containsPath(updateCandidates, deleteFile.toAbsolutePath().toString())) {
                                            continue;
                                        }
                                        if (LOG.isDebugEnabled()) {
                                            LOG.debug("Delete file " + deleteFile.toAbsolutePath().toString());
                                        }
                                        // An IOException here ends the loop, so the remaining
                                        // entries stay until the next check.
                                        Files.delete(deleteFile);
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    LOG.error("Unable to clean installers", e);
                }
                // The variable is reused to hold the elapsed milliseconds.
                startTime = System.currentTimeMillis() - startTime;
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Installers were cleaned in " + startTime + " millis");
                }
                mIsCleaningInstallers = false;
            }, "AsyncCleanInstallersThread").start();
        }
    }

    private boolean containsVersion(List<UpdateCandidate> list, String version) {
        for (UpdateCandidate can : list) {
            if (Versions.areEqual(version, can.getVersion())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both sides are compared in absolute form, so a relative stored location still matches the
     * absolute directory entry.
     */
    private boolean containsPath(List<UpdateCandidate> list, String path) {
        for (UpdateCandidate can : list) {
            if (can.getFileLocation() != null
                    && path.equals(Paths.get(can.getFileLocation()).toAbsolutePath().toString())) {
                return true;
            }
        }
        return false;
    }
}
