package net.dalnovan.ffmpeg_controller;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Factory to return the correct platform
 * implementation of ffmpeg 
 */
public final class FfmpegFactory {
	private static final Log LOG = LogFactory.getLog(FfmpegFactory.class);
		
	private FfmpegFactory() {}
	
	/**
	 * This method will return the correct FfmpegCommand
	 * implementation for the OS the software is running on.
	 * 
	 * @param ffmpegDirectory The directory ffmpeg is located in
	 * @return the FfmpegCommand for the current OS
	 */
	public static FfmpegCommand getFfmpegCommand(String ffmpegDirectory) {
		FfmpegCommand ffmpegCommand;
		if (OperatingSystemValidator.isWindows()) {
			LOG.debug("Returning a ffmpeg command for Windows");
			ffmpegCommand = new WindowsFfmpeg(ffmpegDirectory);
		} else if (OperatingSystemValidator.isMac()) {
			LOG.debug("Returning a ffmpeg command for Mac");
			ffmpegCommand = new MacFfmpeg(ffmpegDirectory);
		} else {
			LOG.warn("We do not have a FfmpegCommand implementation for this OS.");
			ffmpegCommand = new DefaultFfmpegCommand();
		}
		return ffmpegCommand;
	}

}
