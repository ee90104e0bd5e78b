package net.dalnovan.client.update;

/**
 * Various update failures.
 *
 */
public enum UpdateFailed {
    // generic/unknown failure; user should attempt to download latest version manually
    FAILED_GENERIC,
    // OS or architecture is not supported for automated download
    FAILED_NO_BUILD,
    // File validation failed or is corrupted.
    FAILED_FILE_VALIDATION
}
