package net.dalnovan.iws_desktop_context.backend.smaxe;

import com.smaxe.logger.ILogger;
import com.smaxe.uv.client.rtsp.IPresentation;

/**
 * defines the video player interface
 */
public interface VideoPlayer
{
    /**
     * will start the video player asynchronously
     * @param cb the callback object notified when the video has
     *            started or an error occurred
     */
    void play(VideoStartListener cb);

    /**
     * will stop the video player
     */
    void stop();

    /**
     * returns current playing state of the player
     * @return true if playing else false.
     */
    boolean isPlaying();

    /**
     * get the current {@link IPresentation} for the player
     * @return the current IPresentation object
     */
    IPresentation getPresentation();

    /**
     * method to assign video listeners to a video component
     * @param videoPaintListener the listener to add
     */
    void addVideoPaintListener(final VideoPaintListener videoPaintListener);

    /**
     * if the passed listener is in the video receiver list
     * it will be removed.
     * @param videoPaintListener the listener to remove
     */
    void removeVideoPaintListener(final VideoPaintListener videoPaintListener);

    /**
     * clients to the video player can set a logger object if they so desire.
     * @param logger the ILogger object to assign.
     */
    void setLogger(final ILogger logger);


}
