package net.dalnovan.eii.client.http.rest;

/**
 * Receives transfer progress as a whole percentage, reported only when it changes.
 */
public interface FileTransferListener {
    void onProgress(int progress);
}
