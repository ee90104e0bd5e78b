package net.dalnovan.ffmpeg_controller;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Factory to get instance of {@link FfmpegCommand}. We can have different configurations
 * of command line inputs for various operating systems. Using the factory method will provide
 * the proper implementation of {@link FfmpegCommand} to use.
 *
 * If we do not have an implementation for a given OS, we will return a default
 * {@link FfmpegCommand} implementation which will not do anything, so it should
 * not crash our application regardless if the operating system is supported
 * or not.
 */
public final class FfmpegFactory {

    private static final Log LOG = LogFactory.getLog(FfmpegFactory.class);

    /**
     * Class constructor made private as we only want {@link #getFfmpegCommand(String)}
     * to be used to get the appropriate {@link FfmpegCommand} implementation.
     */
    private FfmpegFactory() {
        // No impl
    }

    /**
     * We want to get the instance of {@link FfmpegCommand} based on the operating system.
     * This function will provide the {@link FfmpegCommand} instance the main application
     * should use. This allows a single platform deploy by determining the operation
     * system at runtime.
     *
     * @param ffmpegDirectory the directory that ffmpeg lives in
     * @return the FfmpegCommand instance to use based on operating system
     */
    public static FfmpegCommand getFfmpegCommand(final String ffmpegDirectory) {
        // Detection runs on every call, and each call returns a new instance with its own
        // parameters.
        final FfmpegCommand ffmpegCommand;
        // Windows is checked before Mac. Both checks are substring matches on the lowercased
        // os.name.
        if (OperatingSystemValidator.isWindows()) {
            LOG.debug("Returning a ffmpeg command for Windows");
            ffmpegCommand = new BaseFfmpeg(new ParameterWriterWindows(ffmpegDirectory));
        } else if (OperatingSystemValidator.isMac()) {
            LOG.debug("Returning a ffmpeg command for Mac");
            ffmpegCommand = new BaseFfmpeg(new ParameterWriterMacos(ffmpegDirectory));
        } else {
            LOG.warn("We do not have a FfmpegCommand implementation for this OS.");
            // Unsupported systems get a no-op command whose isAvailable() is always false.
            ffmpegCommand = new DefaultFfmpegCommand();
        }

        return ffmpegCommand;
    }

}
