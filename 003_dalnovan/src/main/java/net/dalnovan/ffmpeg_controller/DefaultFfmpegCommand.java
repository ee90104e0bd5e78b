/*
 * Stands in for ffmpeg control on platforms with no ParameterWriter. Every call either logs a
 * warning and does nothing, or returns a fixed value, so callers can use the FfmpegCommand
 * interface without first checking which platform they run on.
 */
package net.dalnovan.ffmpeg_controller;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default implementation of the FfmpegCommand interface. This does not perform any function, but
 * will not crash in any systems.
 */
class DefaultFfmpegCommand implements FfmpegCommand {

    private static final Log LOG = LogFactory.getLog(DefaultFfmpegCommand.class);

    @Override
    public void stream(final String url, final String deviceId, final FfmpegListener errorListener) {
        LOG.warn("No Ffmpeg command for this system! stream() will do nothing");
    }

    @Override
    public void stop() {
        LOG.warn("No Ffmpeg command for this system! stop() will do nothing");
    }

    @Override
    public List<VideoDevice> getVideoDevices() {
        LOG.warn("No Ffmpeg command for this system! getVideoDevices() will do nothing");
        // A new empty list is returned on each call, so callers can iterate it without a null
        // check.
        return new ArrayList<>();
    }

    @Override
    public List<VideoDevice> getVideoDevices(final StringConverter stringConverter) {
        LOG.warn("No Ffmpeg command for this system! getVideoDevices() will do nothing");
        return new ArrayList<>();
    }

    @Override
    public boolean isDeviceValid(final String deviceId) {
        return false;
    }

    /**
     * Always reports ffmpeg as absent; under the interface's contract, the setters then have no
     * effect on streaming.
     */
    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public String getSdp(final String remoteAddress) {
        return "";
    }

    /**
     * These getters return fixed values that no setter changes, because every setter here only
     * logs.
     */
    @Override
    public double getScale() {
        return 1.0;
    }

    @Override
    public void setScale(final double scale) {
        LOG.warn("No Ffmpeg command for this system! setScale() will do nothing");

    }

    @Override
    public int getBitrate() {
        return 256;
    }

    @Override
    public void setBitrate(final int bitrate) {
        LOG.warn("No Ffmpeg command for this system! setBitrate() will do nothing");

    }

    @Override
    public double getFramerate() {
        return 15;
    }

    @Override
    public void setFramerate(final double framerate) {
        LOG.warn("No Ffmpeg command for this system! setFramerate() will do nothing");

    }
}
