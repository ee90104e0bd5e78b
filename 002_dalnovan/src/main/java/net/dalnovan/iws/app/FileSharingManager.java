/*
 * Implements FileSharing on top of the session's collaborations manager and keeps the
 * per-collaboration seen state in the preference store. download stores the caller's callback by
 * media uuid, and onFileDownloaded later removes it and calls it only for a finished download.
 * Every change to the seen state is followed by setMediaStore so that it persists. Operations that
 * need a client session return early when there is none.
 */
package net.dalnovan.iws.app;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.dalnovan.eii.client.ClientSession;
import net.dalnovan.eii.client.FileMedia;
import net.dalnovan.eii.client.data.FileState;
import net.dalnovan.eii.client.event.collaboration.GetMyCollaborationsEvent;
import net.dalnovan.eii.client.event.media.FileDownloadedEvent;
import net.dalnovan.iws.events.FilesSeenEvent;
import net.dalnovan.iws.preferences.CollaborationMediaStore;
import net.dalnovan.iws.preferences.PreferenceStore;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shares, unshares and downloads collaboration files through the client session, and keeps the
 * uuids of the files the user has seen per collaboration in the preference store.
 */
public final class FileSharingManager implements FileSharing {
  private static final Logger LOGGER = LogManager.getLogger(FileSharingManager.class);
  private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

  private final ApplicationContext session;
  private final PreferenceStore preferences;
  private final EventBus eventBus;
  private final CollaborationMediaStore seenState;
  /** Callbacks of the downloads under way, by media uuid. */
  private final Map<String, Consumer<File>> pendingDownloads = new ConcurrentHashMap<>();

  /**
   * Registers itself with the application context last, after every field is set.
   */
  FileSharingManager(ApplicationContext session, PreferenceStore preferences, EventBus eventBus) {
    this.session = session;
    this.preferences = preferences;
    this.eventBus = eventBus;
    this.seenState = preferences.getMediaStore();
    this.session.register(this);
  }

  @Override
  public final void shareFile(String collaborationUuid, File file) {
    ClientSession clientSession = session.getClientSession();
    if (clientSession == null) {
      LOGGER.warn("Unable to share " + file + ", no client session");
      return;
    }
    // probeContentType may return null or throw; either way the upload falls back to
    // application/octet-stream.
    String contentType = null;
    try {
      contentType = Files.probeContentType(file.toPath());
    } catch (IOException e) {
      LOGGER.debug("Unable to detect content type of " + file, e);
    }
    if (contentType == null) {
      contentType = DEFAULT_CONTENT_TYPE;
    }
    // The shared name is the file's name without its directory.
    clientSession.getCollaborationsManager().uploadFile(collaborationUuid, file.getName(), contentType, file);
  }

  @Override
  public final void unshare(FileMedia fileMedia) {
    // Without a session the call is silently ignored, unlike share and download, which log a
    // warning.
    ClientSession clientSession = session.getClientSession();
    if (clientSession != null) {
      clientSession.getCollaborationsManager().unshareFile(fileMedia);
    }
  }

  @Override
  public final void download(FileMedia fileMedia, File file, Consumer<File> onDownloaded) {
    ClientSession clientSession = session.getClientSession();
    if (clientSession == null) {
      LOGGER.warn("Unable to download " + fileMedia.getLabel() + ", no client session");
      return;
    }
    // A null callback removes any earlier one for the same media, so a repeated download without a
    // callback cannot fire a stale callback.
    if (onDownloaded != null) {
      pendingDownloads.put(fileMedia.getMediaUuid(), onDownloaded);
    } else {
      pendingDownloads.remove(fileMedia.getMediaUuid());
    }
    clientSession.getCollaborationsManager().downloadFile(fileMedia, file);
  }

  @Override
  public final List<FileMedia> getFileMedia2(String collaborationUuid) {
    ClientSession clientSession = session.getClientSession();
    // With no session the list is empty, so the seen checks count zero new files.
    if (clientSession == null) {
      return new ArrayList<>();
    }
    return clientSession.getCollaborationsManager().getFileMedia(collaborationUuid);
  }

  @Override
  public final boolean hasUnseenFiles(String collaborationUuid) {
    // True when countNewMedia reports more than zero for the current file list.
    return seenState.countNewMedia(collaborationUuid, getFileMedia2(collaborationUuid)) > 0;
  }

  @Override
  public final boolean isShared(String collaborationUuid) {
    // Gives the same result as hasUnseenFiles.
    return hasUnseenFiles(collaborationUuid);
  }

  @Override
  public final void markFilesSeen(String collaborationUuid) {
    // The stored uuids are replaced with the current list and persisted before FilesSeenEvent is
    // posted, so listeners read the saved state.
    seenState.replaceMediaUuids(collaborationUuid, getFileMedia2(collaborationUuid));
    preferences.setMediaStore(seenState);
    eventBus.post(new FilesSeenEvent(collaborationUuid));
  }

  @Override
  public final void clearCollaboration(String collaborationUuid) {
    // Skips the write and the event when nothing is unseen.
    if (hasUnseenFiles(collaborationUuid)) {
      markFilesSeen(collaborationUuid);
    }
  }

  @Subscribe
  public final void onFileDownloaded(FileDownloadedEvent event) {
    FileMedia media = event.getFileMedia();
    if (media == null) {
      return;
    }
    // remove rather than get, so each callback runs at most once whatever the outcome.
    Consumer<File> callback = pendingDownloads.remove(media.getMediaUuid());
    // Only a finished download is handed on; a failed one drops the callback.
    if (callback != null && !event.hasError() && media.getFileState() == FileState.DOWNLOADED
        && media.getLocalFile() != null) {
      callback.accept(new File(media.getLocalFile()));
    }
  }

  @Subscribe
  public final void onGetMyCollaborations(GetMyCollaborationsEvent event) {
    // A failed fetch leaves the stored seen state as it is.
    if (event.hasError()) {
      return;
    }
    // Passes the fetched collaborations to pruneCollaborations, then persists the result.
    seenState.pruneCollaborations(event.getCollaborations());
    preferences.setMediaStore(seenState);
  }
}
