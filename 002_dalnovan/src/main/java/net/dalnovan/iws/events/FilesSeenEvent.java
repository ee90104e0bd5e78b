/*
 * Carries a single file id string, fixed at construction and never reassigned.
 */
package net.dalnovan.iws.events;

public class FilesSeenEvent {
  private final String fileId;

  public FilesSeenEvent(String fileId) {
    this.fileId = fileId;
  }

  public final String getFileId() {
    return fileId;
  }
}
