package net.dalnovan.ffmpeg_controller;

import java.util.List;

/**
 * Interface to be used for creating list of command line inputs for Ffmpeg.
 * The implementation of ParameterWriter should create a list of command line
 * inputs based on the Operating System Ffmpeg is being run on. The resulting
 * array of Strings will be what {@link Process} uses as the command line input
 * to perform your task.
 */
public interface ParameterWriter {

    /**
     * This method appends common ffmpeg parameters for uploading stream.
     *
     * @param commandBuilder object use for building command line inputs
     * @param parameters object containing values to use as inputs commands
     */
    static void appendDefaultParams(
            final CommandBuilder commandBuilder,
            final Parameters parameters) {

        // The framerate is read once and used for both "-r" and the keyframe interval. For 15 this
        // gives "-r 15.0" and "keyint=75". For 0.5 it gives keyint=2, because the product is
        // truncated to int. Scale 0.5 becomes "scale=trunc(iw*0.5):-2", where -2 makes ffmpeg keep
        // the aspect ratio with an even height.
        final double framerate = parameters.getUploadFramerate();

        /* Video Restrictions */
        commandBuilder.add("-vf", "scale=trunc(iw*" + parameters.getScale() + "):-2")
                .add("-r", framerate + "")
                .add("-vcodec", "libx264")
                .add("-g", "60")
                .add("-x264opts", "keyint=" + (int) (5 * framerate) + ":min-keyint=1")
                .add("-preset", "ultrafast")
                .add("-profile:v", "high")
                .add("-pix_fmt", "yuv420p")
                .add("-b:v", parameters.getUploadBitrate() + "k")
                .add("-bufsize", parameters.getUploadBitrate() + "k");
    }

    /**
     * This method should be used to acquire a list of command line inputs used for
     * Ffmpeg commands for streaming.
     *
     * @param parameters configuration specifications
     * @return array of Strings of command line inputs for ffmpeg
     */
    String[] getStreamCommand(final Parameters parameters);


    /**
     * This method should be used to acquire a list of command line inputs used for
     * Ffmpeg commands for listing devices.
     *
     * @return array of Strings of command line inputs for ffmpeg
     */
    String[] getListDeviceCommand();


    /**
     * This method should be used to acquire file path configured for ffmpeg.
     *
     * @return string for file path
     */
    String getFilePath();

    /**
     * Fetches list of devices on machine which are valid for video.
     * @param stringConverter converter to translate between different string representations
     * @return list of VideoDevices
     */
    List<VideoDevice> getVideoDevices(
            final StringConverter stringConverter);

}
