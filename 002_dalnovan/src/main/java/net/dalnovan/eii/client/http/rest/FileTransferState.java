package net.dalnovan.eii.client.http.rest;

/**
 * Outcome of a file upload or download: completed, canceled or failed.
 */
public enum FileTransferState {
    SUCCESS,
    CANCELED,
    ERROR
}
