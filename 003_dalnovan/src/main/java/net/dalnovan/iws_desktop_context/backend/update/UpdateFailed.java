/*
 * Three constants naming ways an update can fail.
 */
package net.dalnovan.iws_desktop_context.backend.update;

public enum UpdateFailed {
    FAILED_GENERIC,
    FAILED_NO_BUILD,
    FAILED_FILE_VALIDATION
}
