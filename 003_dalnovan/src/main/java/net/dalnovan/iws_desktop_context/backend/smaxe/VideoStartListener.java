package net.dalnovan.iws_desktop_context.backend.smaxe;

/**
 * the video start listener is used to safely
 * synchronize calling the start method with the video
 * player notifying when it has successfully started. onError
 * is called when the video player fails.
 */
public interface VideoStartListener
{
    /**
     * Called once per play(), when the first video data arrives.
     */
    void onVideoStarted();
    void onError(Exception err);
}
