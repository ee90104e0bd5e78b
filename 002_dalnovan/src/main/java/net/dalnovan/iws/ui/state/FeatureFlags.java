/*
 * Builds one VideoDialogManager from the application context and forwards video-dialog queries to
 * it by call URI.
 */
package net.dalnovan.iws.ui.state;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.events.VideoDialogManager;

/**
 * Owns the video dialog manager and answers whether a call's video is shown in its own dialog.
 */
public final class FeatureFlags {

    private final VideoDialogManager videoDialogManager;

    public FeatureFlags(ApplicationContext client) {
        videoDialogManager = new VideoDialogManager(client);
    }

    /**
     * Delegates directly, so the answer is whatever the manager reports for that URI.
     */
    public final boolean hasVideoDialog(String callUri) {
        return videoDialogManager.hasVideoDialog(callUri);
    }
}
