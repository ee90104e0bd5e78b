/*
 * Builds ffmpeg command lines for capture through the avfoundation input, and finds video devices
 * by running ffmpeg's device listing and parsing its console output. getStreamCommand turns a
 * Parameters bean into one argument array that feeds two RTP outputs. getVideoDevices runs
 * getListDeviceCommand as a child process and reads its merged output line by line.
 */
package net.dalnovan.ffmpeg_controller;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Generates command-line parameters for ffmpeg capture and stream push on Mac,
 * using the <code>avfoundation</code> input device.
 * 
 */
class ParameterWriterMacos implements ParameterWriter {
	private static final Log LOG = LogFactory.getLog(ParameterWriterMacos.class);

	private String mFfmpeg;

	/**
	 * Constructs new writer for ffmpeg at given file path.
	 * 
	 * @param ffmpegDir base directory of ffmpeg instance.
	 */
	public ParameterWriterMacos(String ffmpegDir) {
		// The path is joined from the directory and the platform separator; nothing checks that
		// the file exists.
		mFfmpeg = ffmpegDir + File.separator + "ffmpeg";
	}

	public String[] getStreamCommand(Parameters parameters) {
		CommandBuilder builder = new CommandBuilder();
		builder.add(mFfmpeg)
			.add("-f", "avfoundation")
			.add("-framerate", Double.toString(parameters.getDeviceFramerate()))
			.add("-video_size", parameters.getDeviceResolution())
			.add("-i", parameters.getDevice());
		ParameterWriter.appendDefaultParams(builder, parameters);
		// ffmpeg applies output options to the next output URL after them, so the first default
		// set goes with the local port 6008 target, and the codec copy plus the second default set
		// go with the upload URL.
		builder.add("-f", "rtp", "rtp://127.0.0.1:6008?pkt_size=1000")
			.add("-c:v", "copy");
		ParameterWriter.appendDefaultParams(builder, parameters);
			builder.add("-f", "rtp", parameters.getUploadUrl());
		return builder.toArray();
	}

	public String[] getListDeviceCommand() {
		// The input named dummy is only a placeholder that the listing command needs.
		return new String[] { mFfmpeg, "-f", "avfoundation", "-list_devices", "true", "-i", "dummy" };
	}

	public String getFilePath() {
		return mFfmpeg;
	}

	public List<VideoDevice> getVideoDevices(StringConverter stringConverter) {
		String[] command = getListDeviceCommand();
		List<VideoDevice> devices = new ArrayList<VideoDevice>();
		ProcessBuilder processBuilder = new ProcessBuilder(command);
		processBuilder.redirectErrorStream(true);
		String line;
		BufferedReader br = null;
		try {
			Process p = processBuilder.start();
			InputStream is = p.getInputStream();
			br = new BufferedReader(new InputStreamReader(is, Charset.defaultCharset()));
			boolean capture = false;
			while ((line = br.readLine()) != null) {
				// Only lines with the avfoundation tag are examined, case-insensitively. The audio
				// header is checked before the add and the video header after it, so neither
				// header is listed and only lines between the two headers become devices.
				if(line.toLowerCase().contains("[avfoundation")) {
					if (line.toLowerCase().contains("audio devices")) {
						capture = false;
					}
					if (capture) {
						// lastIndexOf drops every bracketed prefix, e.g. "[AVFoundation indev @
						// addr] [0] FaceTime HD Camera" gives "FaceTime HD Camera"; the raw label
						// is kept beside the converted name.
						String label = line.substring(line.lastIndexOf(']') + 1).trim();
						devices.add(new VideoDevice(stringConverter.convert(label), label));
					}
					if (line.toLowerCase().contains("video devices")) {
						capture = true;
					}
				}
			}
			LOG.info("Available video devices: " + devices.toString());
			// All output has been read by this point, so the process is stopped and awaited.
			p.destroy();
			p.waitFor();
		} catch (IOException e) {
			// Start or read failures are only logged, and the devices found so far are still
			// returned.
			LOG.info("A problem occured reading video devices output. clients video list could be empty", e);
		} catch (InterruptedException e) {
			LOG.info("Process was interrupted while reading video devices output. clients video list could be empty", e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					LOG.error("Unable to close buffered reader", e);
				}
			}
		}
		return devices;
	}
}
