package net.dalnovan.ffmpeg_controller;

import java.util.List;

/**
 * Class which provides multi-platform implementation for ffmpeg. Using the {@link FfmpegFactory}
 * is the best way to get and instance of FfmpegCommand. At this point of implementation we only
 * support Windows and MacOS. In the event there is an instance on a different OS, {@link #isAvailable()}
 * will always return false.  {@link #setScale(double)}, {@link #setFramerate(double)} and
 * {@link #setBitrate(int)} can still be called regardless of OS. Setting these values will not
 * affect {@link #stream(String, String, FfmpegListener)} in any way if {@link #isAvailable()} returns
 * false.
 */
public interface FfmpegCommand {

    /**
     * stream() may throw IllegalStateException if a stream is already running. Call stop() before
     * starting again.
     */
    void stream(String url, String deviceId, FfmpegListener errorListener);
    void stop();
    List<VideoDevice> getVideoDevices();
    List<VideoDevice> getVideoDevices(StringConverter stringConverter);
    boolean isDeviceValid(String deviceId);
    boolean isAvailable();
    /**
     * Returns an empty string when the platform has no implementation.
     */
    String getSdp(String remoteAddress);
    double getScale();
    void setScale(double scale);
    int getBitrate();
    void setBitrate(int bitrate);
    double getFramerate();
    void setFramerate(double framerate);
}
