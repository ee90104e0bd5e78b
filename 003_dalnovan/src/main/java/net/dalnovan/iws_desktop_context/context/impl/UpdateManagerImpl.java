/*
 * Runs the application's self-update: it asks an UpdateService for an update candidate, downloads
 * that candidate's installer, records the downloaded file's absolute path and version as a JSON
 * object in preferences, and deletes stale files from the download location on a background
 * thread. initialize must run before asyncCheckForUpdate, asyncDownloadUpdate, isDownloadingUpdate
 * and cancelDownloadUpdate, which throw IllegalStateException otherwise. Results are reported only
 * as events sent through the EventHandler. The volatile mIsUpdating flag is shared by the caller's
 * thread, the download callbacks and the cleaning thread, and blocks a second download while one
 * is running.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.dalnovan.iws_desktop_context.backend.event.UpdateAvailableEvent;
import net.dalnovan.iws_desktop_context.backend.event.UpdateStatusEvent;
import net.dalnovan.iws_desktop_context.backend.event.UpdateUnavilableEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventHandler;
import net.dalnovan.iws_desktop_context.backend.update.DownloadUpdateListener;
import net.dalnovan.iws_desktop_context.backend.update.UpdateCandidate;
import net.dalnovan.iws_desktop_context.backend.update.UpdateFailed;
import net.dalnovan.iws_desktop_context.backend.update.UpdateService;
import net.dalnovan.iws_desktop_context.context.PreferenceManager;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;
import net.dalnovan.iws_desktop_context.context.UpdateManager;
import net.dalnovan.iws_desktop_context.context.extra.UpdateLooper;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONException;
import org.json.JSONObject;

class UpdateManagerImpl implements UpdateManager {
    private static final Log LOGGER = LogFactory.getLog(UpdateManagerImpl.class);
    /**
     * The same string serves as both the preference group and the key for the saved installer
     * state.
     */
    private static final String FILE_NAME = "update.location";
    private static final String JSON_KEY = "update.location";
    private static final String VALUE_LOCATION = "location";
    private static final String VALUE_VERSION = "version";
    /**
     * In milliseconds: 1000 * 60 * 60 * 3 = 10,800,000, passed to the UpdateLooper.
     */
    private static final int SLEEP_TIME = 1000 * 60 * 60 * 3; //Every 3 hours
    private RuntimeManager mRuntimeManager;
    private PreferenceManager mPreference;
    private EventHandler mEventHandler;
    private UpdateService mUpdateService;
    private UpdateLooper mUpdateLooper;
    private UpdateCandidate mKnownCandidate;

    /**
     * Set once by initialize and checked by checkInit; it is not volatile, unlike the two flags
     * below, which are read and written from other threads.
     */
    private boolean mInit;
    private volatile boolean mIsUpdating;
    private volatile boolean mIsCleaningInstallers;

    UpdateManagerImpl(EventHandler eventHandler, RuntimeManager runtimeManager, PreferenceManager preferenceManager, UpdateService updateService) {
        mEventHandler = eventHandler;
        mRuntimeManager = runtimeManager;
        mUpdateService = updateService;
        mPreference = preferenceManager;
    }

    void initialize() {
        mInit = true;
        // The looper is created only once, and only when not in IDE mode and auto-update is on; a
        // second initialize call keeps the existing looper.
        if (mUpdateLooper == null && (!mRuntimeManager.isIdeMode() && mRuntimeManager.isUseAutoUpdate())) { 
            LOGGER.debug("Starting update looper");
            mUpdateLooper = new UpdateLooper(this, SLEEP_TIME);
            mUpdateLooper.start();
        } else {
            LOGGER.debug("Skipping starting update looper (ideMode:  " + mRuntimeManager.isIdeMode() + " useAutoUpdate: " + mRuntimeManager.isUseAutoUpdate() + " )");
        }
    }

    /**
     * Stops the looper if one was started; a pending download is not cancelled here.
     */
    void shutdown() {
        LOGGER.debug("Shutting down UpdateManager");

        if (mUpdateLooper != null)
            mUpdateLooper.stop();
    }

    public void asyncCheckForUpdate(final boolean userRequestedAvailable, final boolean userRequestedUnavailable) {
        checkInit();
        // Cleaning is started before the auto-update test below, so stale installers are removed
        // even when update checks are turned off.
        asyncCleanInstallers();
        if (!mRuntimeManager.isUseAutoUpdate()) return; //Make sure the app is configured to check updates
        if (mIsUpdating) { //If an update is already in progress, send failed
            LOGGER.debug("Update already in progress");
            mEventHandler.sendEvent(new UpdateStatusEvent(UpdateStatusEvent.Status.FAILED_ALREADY_IN_PROGRESS));
        } else {
            // The callback stores the result as the known candidate, replacing any earlier one,
            // and a null candidate means no update, which sends UpdateUnavilableEvent instead of
            // UpdateAvailableEvent.
            mUpdateService.asyncGetUpdateCandidate(
                    mRuntimeManager.isLocalEpswRuntime(),
                    mRuntimeManager.getVersion(),
                    mRuntimeManager.getLocale(),
                    mRuntimeManager.getUpdateChannel(),
                    mRuntimeManager.getUpdateRepoUrl(),
                    updateCandidate -> {
                mKnownCandidate = updateCandidate;
                if (updateCandidate != null) {
                    mEventHandler.sendEvent(new UpdateAvailableEvent(updateCandidate, userRequestedAvailable));
                } else {
                    mEventHandler.sendEvent(new UpdateUnavilableEvent(userRequestedUnavailable));
                }
            });
        }
    }

    public void asyncDownloadUpdate(final UpdateCandidate updateCandidate) {
        checkInit();
        if (!mRuntimeManager.isUseAutoUpdate()) return;
        Path path = null;
        UpdateHolder updateFile = loadUpdateState();
        // A previous download is reused only when its stored version equals this candidate's
        // version, for example stored 2.1 and candidate 2.1; stored 2.0 with candidate 2.1 leaves
        // path null and forces a new download.
        if (updateFile != null && updateCandidate.getVersion().equals(updateFile.getVersion())) {
            path = Paths.get(updateFile.getFileLocation());
        }

        if (mIsUpdating) { //If already updating, send failed
            LOGGER.debug("Update already in progress");
            mEventHandler.sendEvent(new UpdateStatusEvent(UpdateStatusEvent.Status.FAILED_ALREADY_IN_PROGRESS));
        } else if (path != null && Files.exists(path)) {
            mEventHandler.sendEvent(new UpdateStatusEvent(UpdateStatusEvent.Status.DOWNLOADED));
        } else {
            // The flag is set before STARTED is sent and the download begins, so a second call
            // made meanwhile, and the cleaning thread, see the download as running.
            mIsUpdating = true;
            mEventHandler.sendEvent(new UpdateStatusEvent(UpdateStatusEvent.Status.STARTED));
            String savePath = mRuntimeManager.getUpdateDownloadLocation();
            mUpdateService.asyncUpdate(mRuntimeManager.isLocalEpswRuntime(), mRuntimeManager.getVersion(), savePath, updateCandidate, new DownloadUpdateListener() {
                @Override
                public void success(Path file) {
                    // The flag is cleared before the installer's path and version are saved, so
                    // the DOWNLOADED event always follows a completed save of the state that
                    // getInstaller reads.
                    mIsUpdating = false;
                    saveUpdateState(file.toAbsolutePath().toString(), updateCandidate.getVersion());
                    mEventHandler.sendEvent(new UpdateStatusEvent(UpdateStatusEvent.Status.DOWNLOADED));
                }

                @Override
                public void failed(UpdateFailed error) {
                    // Only a file validation failure gets its own status; every other UpdateFailed
                    // value is reported as generic FAILED, and the flag is cleared after the event
                    // in either case.
                    switch (error) {
                        case FAILED_FILE_VALIDATION:
                            mEventHandler.sendEvent(new UpdateStatusEvent(UpdateStatusEvent.Status.FAILED_FILE_VERIFICATION));
                            break;
                        default:
                            mEventHandler.sendEvent(new UpdateStatusEvent(UpdateStatusEvent.Status.FAILED));
                            break;
                    }
                    mIsUpdating = false;
                }

                @Override
                public void canceled() {
                    mEventHandler.sendEvent(new UpdateStatusEvent(UpdateStatusEvent.Status.CANCELED));
                    mIsUpdating = false;
                }

                @Override
                public void progress(int precent) {
                    mEventHandler.sendEvent(new UpdateStatusEvent(UpdateStatusEvent.Status.PROGRESS_UPDATE, precent));
                }
            });
        }
    }

    /**
     * Returns null when no state is stored or the recorded file no longer exists; unlike the
     * download methods it does not require initialize.
     */
    public File getInstaller() {
        File file = null;
        UpdateHolder holder = loadUpdateState();
        if (holder != null) {
            Path path = Paths.get(holder.getFileLocation());
            if (Files.exists(path)) file = path.toFile();
        }
        return file;
    }

    public boolean isDownloadingUpdate() {
        checkInit();
        return mIsUpdating;
    }

    /**
     * Holds the last result of asyncCheckForUpdate, which is null before any check completes or
     * when the last check found nothing.
     */
    public UpdateCandidate getKnownUpdateCandidate() {
        return mKnownCandidate;
    }

    /**
     * The flag is cleared here right after asking the service to cancel, without waiting for the
     * listener's canceled callback.
     */
    public void cancelDownloadUpdate() {
        checkInit();
        mUpdateService.cancelUpdate();
        mIsUpdating = false;
    }

    private void checkInit() {
        if (!mInit) {
            throw new IllegalStateException("Must call initialize first!");
        }
    }

    /**
     * Returns null when nothing is stored or the stored JSON is invalid, the latter being logged,
     * so callers treat both cases as no downloaded installer; missing keys become empty strings
     * through optString.
     */
    private UpdateHolder loadUpdateState() {
        UpdateHolder file = null;
        try {
            String json = mPreference.getPreference(FILE_NAME, JSON_KEY);
            if (!StringUtils.isEmpty(json)) {
                JSONObject object = new JSONObject(json);
                file = new UpdateHolder(object.optString(VALUE_LOCATION), object.optString(VALUE_VERSION));
            }
        } catch (JSONException e) {
            LOGGER.error("Invalid json found", e);
        }
        return file;
    }

    private void saveUpdateState(String fileLocation, String version) {
        JSONObject object = new JSONObject();
        object.put(VALUE_LOCATION, fileLocation);
        object.put(VALUE_VERSION, version);
        mPreference.setPreference(FILE_NAME, JSON_KEY, object.toString());
    }

    /**
     * Being synchronized and guarded by the flag, only one cleaning thread is started at a time;
     * later calls return at once until the running thread clears the flag at its end.
     */
    private synchronized void asyncCleanInstallers() {
        if (!mIsCleaningInstallers) {
            mIsCleaningInstallers = true;
            Thread t = new Thread(() -> {
                long startTime = System.currentTimeMillis();
                UpdateHolder state = loadUpdateState();
                String updateDropzone = mRuntimeManager.getUpdateDownloadLocation();
                Path installerFile = null;
                String installerVersion = null;

                if (state != null) {
                    installerFile = Paths.get(state.getFileLocation());
                    installerVersion = state.getVersion();
                }

                try {
                    // An unset location skips deletion; a location that cannot be listed, or any
                    // failed delete, throws IOException, which ends the whole pass and is only
                    // logged.
                    if (!StringUtils.isEmpty(updateDropzone)) {
                        Path directory = Paths.get(updateDropzone);
                        try (DirectoryStream<Path> files = Files.newDirectoryStream(directory)) {
                            if (files != null) {
                                for (Path deleteFile : files) {
                                    //Leave the download location alone while an installer is being downloaded
                                    if (mIsUpdating) break;
                                    //Keep a downloaded installer that is not the running version
                                    if (installerFile != null && Files.exists(installerFile) && !StringUtils.equals(mRuntimeManager.getVersion(), installerVersion)) {
                                        // Example: running version 2.0 with stored installer
                                        // version 2.1 at an existing path keeps that one file and
                                        // deletes the rest; if the stored version is 2.0, that
                                        // installer is deleted too, since it matches what is
                                        // already running.
                                        if (StringUtils.equals(installerFile.toAbsolutePath().toString(), deleteFile.toAbsolutePath().toString())) continue;
                                    }
                                    LOGGER.debug("Deleted file " + deleteFile.toAbsolutePath().toString());
                                    // Every other entry in the location is deleted, including
                                    // files from older downloads.
                                    Files.delete(deleteFile);
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    LOGGER.error(e);
                }

                // The start time variable is reused to hold the elapsed duration in milliseconds.
                startTime = System.currentTimeMillis() - startTime;
                LOGGER.debug("Installers were cleaned in " + startTime + " millis");
                // The flag is cleared even after an IOException, because the catch above lets
                // execution reach this line, so a later call can start a new pass.
                mIsCleaningInstallers = false;
            }, "AsyncCleanInstallersThread");
            t.start();
        }
    }

    /**
     * The stored installer path and version, as read back from preferences by loadUpdateState.
     */
    private static class UpdateHolder {
        private String mFileLocation, mVersion;
        public UpdateHolder(String fileLocation, String version) { mFileLocation = fileLocation; mVersion = version; }
        public String getFileLocation() { return mFileLocation; }
        public String getVersion() { return mVersion; }
    }
}
