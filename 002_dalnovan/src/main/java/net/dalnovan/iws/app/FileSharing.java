/*
 * The contract for collaboration files, keyed by collaboration uuid: uploading and unsharing,
 * downloading to a given file with a completion callback, listing, and tracking which files the
 * user has seen.
 */
package net.dalnovan.iws.app;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import net.dalnovan.eii.client.FileMedia;

/**
 * Files shared in collaborations: sharing, unsharing and downloading them, and which of them the
 * user has already seen.
 */
public interface FileSharing {
  void shareFile(String collaborationUuid, File file);

  void unshare(FileMedia fileMedia);

  /**
   * @param onDownloaded called with the local file once the download succeeded, or null
   */
  void download(FileMedia fileMedia, File file, Consumer<File> onDownloaded);

  /**
   * Lists the file media currently shared in one collaboration.
   */
  List<FileMedia> getFileMedia2(String collaborationUuid);

  boolean hasUnseenFiles(String collaborationUuid);

  /**
   * @return true when files were shared in the collaboration that the user has not seen yet
   */
  boolean isShared(String collaborationUuid);

  /**
   * Records the collaboration's current files as seen.
   */
  void markFilesSeen(String collaborationUuid);

  void clearCollaboration(String collaborationUuid);
}
