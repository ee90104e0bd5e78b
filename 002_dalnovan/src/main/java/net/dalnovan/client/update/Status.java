/*
 * Enumerates the start, progress, download, cancel and failure states an update reports.
 */
package net.dalnovan.client.update;

/**
 * Additional status of updates.
 *
 */
public enum Status {
    FAILED,
    FAILED_ALREADY_IN_PROGRESS,
    CANCELED,
    STARTED,
    PROGRESS_UPDATE,
    DOWNLOADED,
    FAILED_FILE_VERIFICATION
}
