/*
 * Three channels, matched case-insensitively against a candidate's release type.
 */
package net.dalnovan.iws_desktop_context.backend.update;

public enum UpdateChannel {
    RELEASE,
    BETA,
    ALPHA
}
