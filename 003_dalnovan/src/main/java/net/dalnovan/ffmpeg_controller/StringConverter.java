package net.dalnovan.ffmpeg_controller;

/**
 * Used to convert discovered video capture device names to something more
 * meaningful to system users.
 *
 */
public interface StringConverter {
	
	/**
	 * Converts a video capture device discovered by FFMpeg to something more
	 * human-readable.
	 * 
	 * @param str device name string
	 * @return human-readable device name
	 */
	String convert(String str);

}
