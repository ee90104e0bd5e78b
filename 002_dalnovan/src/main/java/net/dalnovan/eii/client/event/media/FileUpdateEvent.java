/*
 * Carries a FileMedia and an integer progress value.
 */
package net.dalnovan.eii.client.event.media;

import net.dalnovan.eii.client.FileMedia;

public class FileUpdateEvent {

    private final FileMedia mFileMedia;
    private final int mProgress;

    public FileUpdateEvent(final FileMedia fileMedia, final int progress) {
        mFileMedia = fileMedia;
        mProgress = progress;
    }

    /**
     * When no progress is given, the progress is set to -1, and getProgress then returns -1.
     */
    public FileUpdateEvent(final FileMedia fileMedia) {
        this(fileMedia, -1);
    }

    public FileMedia getFileMedia() {
        return mFileMedia;
    }

    public int getProgress() {
        return mProgress;
    }
}
