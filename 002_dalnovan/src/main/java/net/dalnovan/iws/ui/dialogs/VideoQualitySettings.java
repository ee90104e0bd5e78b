/*
 * Immutable carrier for one set of video quality choices, namely scale, frame rate, bitrate and
 * encoder profile, passed from the quality dialog to the confirm dialog and back.
 */
package net.dalnovan.iws.ui.dialogs;

import net.dalnovan.iws.video.VideoProfile;

public class VideoQualitySettings {

    /**
     * All four fields are final, so an instance keeps its values while being handed between
     * dialogs.
     */
    private final double scale;
    private final double frameRate;
    private final int bitrate;
    private final VideoProfile encoder;

    public VideoQualitySettings(double scale, double frameRate, int bitrate, VideoProfile encoder) {
        this.scale = scale;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.encoder = encoder;
    }

    public final double getScale() {
        return this.scale;
    }

    public final double getFrameRate() {
        return this.frameRate;
    }

    public final int getBitrate() {
        return this.bitrate;
    }

    public final VideoProfile getEncoder() {
        return this.encoder;
    }
}
