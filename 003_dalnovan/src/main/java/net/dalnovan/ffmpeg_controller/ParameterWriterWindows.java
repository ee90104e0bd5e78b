/*
 * Builds ffmpeg command lines for Windows capture, and lists devices from ffmpeg's dshow listing
 * plus the monitors reported through MonitorAPI. getVideoDevices fills mMonitors, keyed by the
 * same "Capture screen N" label it returns as a device. getStreamCommand looks the chosen device
 * up in that map and uses gdigrab for a monitor and dshow otherwise. getVideoDevices must
 * therefore run on the same instance before getStreamCommand, or monitor names are not recognised.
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

/**
 * Generates command-line parameters for ffmpeg capture and stream push on
 * Windows. Monitors are captured with the ffmpeg <code>gdigrab</code> device,
 * other video devices with <code>dshow</code>.
 * 
 */
public class ParameterWriterWindows implements ParameterWriter {
	private static final Log LOG = LogFactory.getLog(ParameterWriterWindows.class);
	private static final String SCREEN_GRAB = "Capture screen ";

	private String mFfmpegPath;
	/**
	 * getVideoDevices writes this map and getStreamCommand reads it; entries are overwritten by
	 * key and never removed.
	 */
	private Map<String, WindowsMonitor> mMonitors = new HashMap<String, WindowsMonitor>();

	/**
	 * Constructs new writer for ffmpeg at given file path.
	 * 
	 * @param ffmpegDir base directory of ffmpeg instance.
	 */
	public ParameterWriterWindows(String ffmpegDir) {
		mFfmpegPath = ffmpegDir + File.separator + "ffmpeg.exe";
	}

	public String[] getStreamCommand(Parameters parameters) {
		CommandBuilder commandBuilder = new CommandBuilder();
		commandBuilder.add(mFfmpegPath);
		WindowsMonitor monitor = mMonitors.get(parameters.getDevice());
		// A name missing from the map, including a monitor label used before discovery, falls
		// through to dshow as "video=" plus the name.
		if(monitor != null) {
			// Size comes from the monitor record, e.g. resX 1920 and resY 1080 give "-s
			// 1920x1080", and the offsets pick that monitor's area of the desktop.
			commandBuilder.add("-f", "gdigrab")
					.add("-s", monitor.getResX() + "x" + monitor.getResY())
					.add("-offset_x", "\"" + monitor.getOffsetX() + "\"")
					.add("-offset_y", "\"" + monitor.getOffsetY() + "\"")
					.add("-i", "desktop");
		} else {
			commandBuilder.add("-f", "dshow")
					.add("-i", "video=" + parameters.getDevice());
		}
		ParameterWriter.appendDefaultParams(commandBuilder, parameters);
		// Output options bind to the next output URL, so the first default set goes with the local
		// port 6008 target, and the codec copy plus the second default set go with the upload URL.
		commandBuilder.add("-f", "rtp", "rtp://127.0.0.1:6008?pkt_size=1000")
				.add("-c:v", "copy");
		ParameterWriter.appendDefaultParams(commandBuilder, parameters);
		commandBuilder.add("-f", "rtp", parameters.getUploadUrl());
		return commandBuilder.toArray();
	}

	public String[] getListDeviceCommand() {
		return new String[] { mFfmpegPath, "-list_devices", "true", "-f", "dshow", "-i", "dummy" };
	}

	public String getFilePath() {
		return mFfmpegPath;
	}

	public List<VideoDevice> getVideoDevices(StringConverter stringConverter) {
		String[] commands = getListDeviceCommand();
		List<VideoDevice> devices = new ArrayList<VideoDevice>();
		ProcessBuilder processBuilder = new ProcessBuilder(commands);
		processBuilder.redirectErrorStream(true);
		String line;
		BufferedReader br = null;
		try {
			Process p = processBuilder.start();
			InputStream is = p.getInputStream();
			br = new BufferedReader(new InputStreamReader(is, Charset.defaultCharset()));
			boolean capture = false;
			while ((line = br.readLine()) != null) {
				if (line.toLowerCase().contains("[dshow")) {
					if (line.toLowerCase().contains("directshow audio devices")) {
						capture = false;
					}
					// Header checks come before and after the add, so neither header is listed;
					// the "Alternative name" lines that dshow prints are skipped so they are not
					// added as devices.
					if (capture && !line.contains("Alternative name")) {
						// indexOf strips only the first bracketed tag, and the quotes are then
						// removed, e.g. '[dshow @ addr] "USB Camera"' gives USB Camera.
						String label = line.substring(line.indexOf(']') + 1).trim();
						label = label.replaceAll("\"", "");
						devices.add(new VideoDevice(stringConverter.convert(label), label));
					}
					if (line.toLowerCase().contains("directshow video devices")) {
						capture = true;
					}
				}
			}
			p.waitFor();
		} catch (IOException e) {
			LOG.info("A problem occured reading video devices output. clients video list could be empty", e);
		} catch (InterruptedException e) {
			LOG.info(
					"Process was interrupted while reading video devices output. clients video list could be empty", e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					LOG.error("Unable to close buffered reader", e);
				}
			}
		}
		// Monitors are appended after the dshow devices, and only when the OS check passes; if the
		// native library is missing, this is only logged and the dshow list is kept.
		if(OperatingSystemValidator.isWindows()) {
			try {
				for (WindowsMonitor monitor : MonitorAPI.get().getMonitors()) {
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
