/*
 * Builds ffmpeg command lines for Windows and finds capture sources. Device discovery runs
 * ffmpeg's DirectShow listing, parses video device labels from its merged output, then adds one
 * entry per monitor from the monitor API, storing each monitor in a shared map under its generated
 * name. The stream command looks up the requested device in that map, so monitor entries resolve
 * to gdigrab screen capture only after getVideoDevices has run; any other name falls back to
 * dshow.
 */
package net.dalnovan.ffmpeg_controller;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalnovan.ffmpeg_controller.jna.ApiNotSupportedException;
import net.dalnovan.ffmpeg_controller.jna.MonitorAPI;
import net.dalnovan.ffmpeg_controller.jna.WindowsMonitor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class WindowsFfmpeg extends BaseFfmpeg {
	private static final Log LOG = LogFactory.getLog(WindowsFfmpeg.class);
	private static final String SCREEN_GRAB = "Capture screen ";
	private String mFfmpegPath;
	/**
	 * Filled only by getVideoDevices, keyed by SCREEN_GRAB plus the monitor number, e.g. "Capture
	 * screen 1"; it is never cleared, so a repeated discovery overwrites entries with the same
	 * key.
	 */
	private Map<String, WindowsMonitor> mMonitors = new HashMap<>();

	public WindowsFfmpeg(String ffmpegDir) {
		mFfmpegPath = ffmpegDir + File.separator + "ffmpeg.exe";
	}

	@Override
	String[] getStreamCommand(Parameters parameters) {
		CommandBuilder commandBuilder = new CommandBuilder();
		commandBuilder.add(mFfmpegPath);
		// A null lookup means the name is passed to ffmpeg as a DirectShow device.
		WindowsMonitor monitor = mMonitors.get(parameters.getDevice());
		if (monitor != null) {
			commandBuilder.add("-f", "gdigrab")
				.add("-s", monitor.getResX() + "x" + monitor.getResY())
				.add("-offset_x", "\"" + monitor.getOffsetX() + "\"")
				.add("-offset_y", "\"" + monitor.getOffsetY() + "\"")
				.add("-i", "desktop");
		} else {
			commandBuilder.add("-f", "dshow")
				.add("-i", "video=" + parameters.getDevice());
		}

		appendDefaultParams(commandBuilder, parameters);

		// Default parameters are appended twice because ffmpeg applies options to the output that
		// follows them: first a local RTP output on port 6008 that copies the video, then the
		// upload URL output.
		commandBuilder.add("-f", "rtp", "rtp://127.0.0.1:6008?pkt_size=1000")
			.add("-c:v", "copy");

		appendDefaultParams(commandBuilder, parameters);
		commandBuilder.add("-f", "rtp", parameters.getUploadUrl());

		return commandBuilder.toArray();
	}

	@Override
	String[] getListDeviceCommand() {
		return new String[] { mFfmpegPath, "-list_devices", "true", "-f", "dshow", "-i", "dummy"};
	}

	@Override
	String getFilePath() {
		return mFfmpegPath;
	}

	@Override
	public List<VideoDevice> getVideoDevices() {
		return getVideoDevices(new StringConverter() {
			@Override
			public String convert(String label) {
				return label;
			}
		});
	}

	@Override
	public List<VideoDevice> getVideoDevices(StringConverter stringConverter) {
		String[] commands = getListDeviceCommand();
		List<VideoDevice> devices = new ArrayList<>();

		ProcessBuilder processBuilder = new ProcessBuilder(commands);
		// Merging stderr matters because the loop below reads the device list from the merged
		// stream.
		processBuilder.redirectErrorStream(true);
		BufferedReader br = null;

		try {
			Process process = processBuilder.start();
			InputStream inputStream = process.getInputStream();
			br = new BufferedReader(new InputStreamReader(inputStream, Charset.defaultCharset()));
			String line;
			// Set after the video-devices header and cleared at the audio header, so only dshow
			// lines between the two become devices; the header itself is skipped because the
			// capture test runs before the flag is set.
			boolean capture = false;
			line = br.readLine();

			while (line != null) {
				if (line.toLowerCase().contains("[dshow")) {
					if (line.toLowerCase().contains("directshow audio devices")) {
						capture = false;
					}
					if (capture) {
						// skip line that contain "Alternative name"
						// It is the device name which is under the device
						// alias
						if (!line.contains("Alternative name")) {
							// Keeps the text after the first ']' and drops the quotes, so a line
							// like [dshow @ x] "USB Cam" yields USB Cam.
							String label = line.substring(line.indexOf(']') + 1).trim();
							label = label.replaceAll("\"", "");
							devices.add(new VideoDevice(stringConverter.convert(label), label));
						}
					}
					if (line.toLowerCase().contains("directshow video devices")) {
						capture = true;
					}
				}
				line = br.readLine();
			}
			// Waits only after the output has been read to its end.
			process.waitFor();

		} catch (IOException e) {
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

		// Monitors are added even when the listing above failed, so the returned list can hold
		// only screen entries.
		if (OperatingSystemValidator.isWindows()) {
			try {
				for (WindowsMonitor monitor: MonitorAPI.get().getMonitors()) {
					String name = SCREEN_GRAB + monitor.getMonitorNum();
					mMonitors.put(name, monitor);
					devices.add(new VideoDevice(stringConverter.convert(name), name));
				}
			} catch (ApiNotSupportedException e) {
				LOG.error("Ffmpeg monitor api not supported on this system", e);
			}
		}

		LOG.info("Available video devices: " + devices.toString());
		return devices;
	}
}
