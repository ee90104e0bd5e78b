/*
 * Tracks the files shared in one incident and turns server notifications and transfer callbacks
 * into events on the event handler and entries in the incident's activity log. A map from file
 * identifier to a FileHolder pairs each server-side IncidentFile with its local File, and a
 * separate set holds the files the user has not yet seen. Share, unshare, download and cancel go
 * through the incident instance and then update the map. initialize() must run before any method
 * that touches the map, and shutdown() drops the incident context that the log-writing callbacks
 * read.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.dalnovan.commons.IncidentInstance;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.commons.data.Incident;
import net.dalnovan.commons.data.IncidentFile;
import net.dalnovan.commons.ftp.FileProgress;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.IncidentException;
import net.dalnovan.iws_desktop_context.backend.event.FileAvailableEvent;
import net.dalnovan.iws_desktop_context.backend.event.FileProgressEvent;
import net.dalnovan.iws_desktop_context.backend.event.FileSeenEvent;
import net.dalnovan.iws_desktop_context.backend.event.FileUnavailableEvent;
import net.dalnovan.iws_desktop_context.backend.event.FileUpdateEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventHandler;
import net.dalnovan.iws_desktop_context.backend.sound.SoundPlayer;
import net.dalnovan.iws_desktop_context.backend.sound.SoundPlayerFactory;
import net.dalnovan.iws_desktop_context.context.ActivityLogger;
import net.dalnovan.iws_desktop_context.context.FileManager;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;
import net.dalnovan.iws_desktop_context.context.SoundFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Passes itself as the FileProgress listener to shareFile and downloadFile on the incident
 * instance, which is why onProgress and onStateChange live here.
 */
class FileManagerImpl implements FileManager, FileProgress {

    private static final Log LOGGER = LogFactory.getLog(FileManagerImpl.class);

    /**
     * Files announced by other endpoints that have not been marked seen. It is a concurrent key
     * set, so adds and removes from different threads do not corrupt it. getUnseenFiles hands out
     * this live set, not a copy.
     */
    private final Set<IncidentFile> mNewFiles;

    private EventHandler mEventHandler;
    private IncidentInstance mIncidentInstance;
    private Incident mIncident;
    private RuntimeManager mRuntimeManager;

    /**
     * Keyed by IncidentFile identifier and created only in initialize(). A holder's File is the
     * shared source after shareFile, the destination after downloadFile, and null for a file known
     * only through onFileAvailable.
     */
    private Map<String, FileHolder>     mDownloads;
    /**
     * Set only by initialize(); checkInit() throws IllegalStateException while it is false.
     */
    private boolean                     mInit;
    private ActivityLogger              mActivityLogger;
    private IncidentContext             mIncidentContext;

    public FileManagerImpl(EventHandler eventHandler, IncidentInstance incidentInstance, Incident incident, RuntimeManager runtimeManager, ActivityLogger activityLogger, IncidentContext incidentContext) {
        this.mEventHandler = eventHandler;
        this.mIncidentInstance = incidentInstance;
        this.mIncident = incident;
        this.mRuntimeManager = runtimeManager;
        this.mActivityLogger = activityLogger;
        this.mIncidentContext = incidentContext;
        this.mNewFiles = ConcurrentHashMap.newKeySet();
    }

    /**
     * Calling this again replaces the map, so every tracked file and its local path is forgotten;
     * the unseen set is kept.
     */
    public void initialize() {
        this.mDownloads = new ConcurrentHashMap<>();
        this.mInit = true;
    }

    public void shutdown() {
        this.mIncidentContext = null;
    }

    /**
     * An existing holder is reused so that a local File recorded earlier is kept and only the
     * IncidentFile is replaced. For example, after shareFile(report.pdf) the availability notice
     * for the same identifier finds that holder, so the shared-file log shows report.pdf's
     * absolute path and not "null".
     */
    public void onFileAvailable(IncidentFile incidentFile) {
        FileHolder fileHolder = this.mDownloads.get(incidentFile.getIdentifier());
        if (fileHolder == null)
            fileHolder = new FileHolder(null, incidentFile);

        fileHolder.setIncidentFile(incidentFile);
        this.mDownloads.put(incidentFile.getIdentifier(), fileHolder);

        Endpoint sourceEndpoint = incidentFile.getSourceEndpoint();
        // A file shared by this endpoint is logged as shared, anything else as newly available
        if (sourceEndpoint != null && sourceEndpoint.getEndpointId().equals(this.mIncidentContext.getWorkspaceContext().getEdgeContext().getEndpointId())) {
            // "null" is logged when no local File has been recorded for this identifier.
            this.mIncidentContext.appendLog(this.mActivityLogger.fileShared(fileHolder.getFile() != null ? fileHolder.getFile().getAbsolutePath() : "null"));
        }
        else {
            this.mIncidentContext.appendLog(this.mActivityLogger.fileAvailableLog(incidentFile));
            if (!mRuntimeManager.isLocalEpswRuntime()) {
                // Notify the user
                SoundPlayer soundPlayer = SoundPlayerFactory.create();
                soundPlayer.startPlaying(mRuntimeManager.getSoundFile(SoundFile.AUDIO_NEW_MSG), false);
            }
            // Only files from another endpoint, or with no source endpoint, count as unseen; the
            // FileSeenEvent tells listeners the unseen count may have changed.
            this.mNewFiles.add(incidentFile);
            this.mEventHandler.sendEvent(new FileSeenEvent(this.mIncident));
        }
        // Sent in both branches, so listeners learn of the file whether it was shared from here or
        // elsewhere.
        this.mEventHandler.sendEvent(new FileAvailableEvent(incidentFile));
    }

    /**
     * Does nothing for an identifier with no holder, for example one unshareFile has already
     * removed, so no second event or log entry is produced.
     */
    public void onFileUnavailable(String uniqueId) {
        FileHolder fileHolder = this.mDownloads.remove(uniqueId);
        if (fileHolder != null && fileHolder.getIncidentFile() != null) {
            this.mNewFiles.remove(fileHolder.getIncidentFile());
            this.mEventHandler.sendEvent(new FileUnavailableEvent(fileHolder.getIncidentFile()));
            this.mEventHandler.sendEvent(new FileSeenEvent(this.mIncident));
            this.mIncidentContext.appendLog(this.mActivityLogger.fileUnavailable(fileHolder.getIncidentFile()));
        }
    }

    /**
     * Only a tracked holder is refreshed, but the update event is sent for untracked files too.
     */
    public void onFileUpdate(IncidentFile incidentFile) {
        FileHolder fileHolder = this.mDownloads.get(incidentFile.getIdentifier());
        if (fileHolder != null)
            fileHolder.setIncidentFile(incidentFile);
        this.mEventHandler.sendEvent(new FileUpdateEvent(incidentFile));
    }

    /**
     * Returns an empty list when there is no incident instance or the lookup throws; the exception
     * is only logged.
     */
    @Override
    public List<IncidentFile> getIncidentFiles() {
        this.checkInit();
        List<IncidentFile> incidentFiles = new ArrayList<IncidentFile>();
        if (this.mIncidentInstance != null) {
            try {
                incidentFiles = this.mIncidentInstance.getIncidentFiles();
            } catch (IncidentException e) {
                LOGGER.error("Unable to get incident files!", e);
            }
        }
        return incidentFiles;
    }

    /**
     * Returns null when there is no incident instance or sharing throws. On success the local file
     * is recorded under the returned identifier and FileAvailableEvent is sent at once, without
     * waiting for onFileAvailable.
     */
    @Override
    public IncidentFile shareFile(File file) {
        this.checkInit();
        LOGGER.debug("sharing file " + file.getAbsolutePath());
        IncidentFile incidentFile = null;
        if (this.mIncidentInstance != null) {
            try {
                incidentFile = this.mIncidentInstance.shareFile(file, this);
                FileHolder fileHolder = this.mDownloads.get(incidentFile.getIdentifier());
                if (fileHolder == null)
                    fileHolder = new FileHolder(file, incidentFile);

                // setFile is needed when the holder already existed, such as one made by
                // onFileAvailable with a null File.
                fileHolder.setFile(file).setIncidentFile(incidentFile);
                this.mDownloads.put(incidentFile.getIdentifier(), fileHolder);

                this.mEventHandler.sendEvent(new FileAvailableEvent(incidentFile));
            } catch (IncidentException e) {
                LOGGER.error("Unable to share file!", e);
            }
        }
        return incidentFile;
    }

    /**
     * The event and the log entry follow only a successful unshare; on ServiceException the holder
     * has already been taken off the map and only an error is logged.
     */
    @Override
    public void unshareFile(IncidentFile incidentFile) {
        this.checkInit();
        LOGGER.debug("unsharing file " + incidentFile.toString());
        if (this.mIncidentInstance != null) {
            try {
                // Taken off before the request goes out: the server's FileUnavailableNotification
                // then finds no holder and does not report the file gone a second time.
                FileHolder fileHolder = this.mDownloads.remove(incidentFile.getIdentifier());
                this.mIncidentInstance.unshareFile(incidentFile);

                // Immediately notify the UI ...
                this.mEventHandler.sendEvent(new FileUnavailableEvent(incidentFile));

                if (fileHolder != null) {
                    this.mIncidentContext.appendLog(this.mActivityLogger.fileUnshared(fileHolder.getFile() != null ? fileHolder.getFile().getAbsolutePath() : "null"));
                }
            }
            catch (ServiceException er) {
                LOGGER.error("Problem unsharing file: " + incidentFile);
            }
        }
    }

    /**
     * The holder is recorded only after the download request is accepted without an exception. The
     * destination File stored here is what getDownloadedFile returns and what the completion log
     * entry shows.
     */
    @Override
    public void downloadFile(IncidentFile incidentFile, File destFile) {
        this.checkInit();
        LOGGER.debug("downloading file " + incidentFile.toString());
        if (this.mIncidentInstance != null) {
            try {
                this.mIncidentInstance.downloadFile(incidentFile, destFile, this);
                // Set up our up/down download state ...
                FileHolder fileHolder = this.mDownloads.get(incidentFile.getIdentifier());
                if (fileHolder == null)
                    fileHolder = new FileHolder(destFile, incidentFile);

                fileHolder.setFile(destFile).setIncidentFile(incidentFile);
                this.mDownloads.put(incidentFile.getIdentifier(), fileHolder);
            } catch (IncidentException e) {
                LOGGER.error("Unable to download file", e);
            }
        }
    }

    @Override
    public void cancelFileDownload(IncidentFile incidentFile) {
        this.checkInit();
        LOGGER.debug("canceling file download " + incidentFile.toString());
        if (this.mIncidentInstance != null) {
            try {
                this.mIncidentInstance.cancelDownloadFile(incidentFile);
                // The file stays tracked (only its download stopped), so a later unshare still
                // removes it from the list.
            } catch (ServiceException er) {
                LOGGER.error("Unable to cancel download request", er);
            }
        }
    }

    /**
     * Returns whatever local File is recorded, which may be a shared source or the destination of
     * a download that has not finished; null for null input or an untracked identifier.
     */
    @Override
    public File getDownloadedFile(IncidentFile incidentFile) {
        this.checkInit();
        File file = null;
        if (incidentFile != null) {
            FileHolder fileHolder = this.mDownloads.get(incidentFile.getIdentifier());
            if (fileHolder != null)
                file = fileHolder.getFile();
        }
        return file;
    }

    @Override
    public void clearUnseenFiles() {
        // All unseen files are dropped at once and a single FileSeenEvent covers them.
        this.mNewFiles.clear();
        this.mEventHandler.sendEvent(new FileSeenEvent(this.mIncident));
    }

    @Override
    public void fileIsSeen(IncidentFile incidentFile) {
        this.mNewFiles.remove(incidentFile);
        this.mEventHandler.sendEvent(new FileSeenEvent(this.mIncident));
    }

    @Override
    public int unseenFileCount() {
        return this.mNewFiles.size();
    }

    @Override
    public Set<IncidentFile> getUnseenFiles() {
        return this.mNewFiles;
    }

    private void checkInit() {
        if (!this.mInit) {
            throw new IllegalStateException("Must call initialize() first!");
        }
    }

    /**
     * The percentage is forwarded unchanged; no range check is made here.
     */
    public void onProgress(IncidentFile incidentFile, int percent) {
        LOGGER.debug("File progress change: " + percent + "% - " + incidentFile.toString());
        this.mEventHandler.sendEvent(new FileProgressEvent(incidentFile, percent));
    }

    /**
     * Every state change becomes a FileUpdateEvent, and only DOWNLOAD_COMPLETE also writes a log
     * entry. That entry uses the holder's File, which downloadFile sets to the destination.
     */
    public void onStateChange(IncidentFile incidentFile) {
        LOGGER.debug("File state change: " + incidentFile.toString());
        this.mEventHandler.sendEvent(new FileUpdateEvent(incidentFile));

        if (incidentFile.getState().equals(IncidentFile.State.DOWNLOAD_COMPLETE)) {
            FileHolder fileHolder = this.mDownloads.get(incidentFile.getIdentifier());
            if (fileHolder != null)
                this.mIncidentContext.appendLog(this.mActivityLogger.fileDownloaded(incidentFile, fileHolder.getFile().getAbsolutePath()));
        }
    }

    /**
     * Pairs the server-side description of a file with its local File. The setters return this so
     * calls can be chained, as in shareFile and downloadFile.
     */
    private static class FileHolder {
        private IncidentFile    mIncidentFile;
        private File            mFile;

        public FileHolder(File file, IncidentFile incidentFile) {
            this.mIncidentFile = incidentFile;
            this.mFile = file;
        }

        public File getFile() {
            return mFile;
        }

        public FileHolder setFile(File file) {
            this.mFile = file;
            return this;
        }

        public IncidentFile getIncidentFile() {
            return mIncidentFile;
        }

        public FileHolder setIncidentFile(IncidentFile incidentFile) {
            this.mIncidentFile = incidentFile;
            return this;
        }
    }
}
