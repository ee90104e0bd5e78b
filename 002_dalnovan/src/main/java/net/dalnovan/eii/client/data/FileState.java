package net.dalnovan.eii.client.data;

/**
 * Enumerates transfer states for files.
 */
public enum FileState {
    /**
     * Gson serializes these under the constant names, e.g. "UPLOADING".
     */
    UPLOADING,
    UPLOADED,
    DOWNLOADING,
    DOWNLOADED,
    AVAILABLE,
    AVAILABLE_PREVIOUS_FAILURE,
    AVAILABLE_PREVIOUS_CANCELED
}
