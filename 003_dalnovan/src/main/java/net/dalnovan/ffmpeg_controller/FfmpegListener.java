package net.dalnovan.ffmpeg_controller;

/**
 * Listener to notify the user of any ffmpeg specific errors or events.
 */
public interface FfmpegListener {

    /**
     * Notify the user of a fatal error. The user will receive the error message in the
     * parameter of the callback.
     *
     * @param message the error message
     */
    void onError(String message);

    /**
     * Notifies the user that the FFmpeg process was interrupted unexpectedly
     */
    void onProcessInterrupted();

    /**
     * Callback for when a video input device is not valid.
     */
    void onInvalidVideoDevice();
}
