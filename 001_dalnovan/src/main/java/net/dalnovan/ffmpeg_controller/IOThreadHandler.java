/*
 * Reads one output stream of an ffmpeg process line by line until it ends, logging and scanning
 * each line. Until the device reports that its selected framerate or video size is unsupported,
 * each line is checked for keywords reported to the user listener as errors. After such a report
 * every later line is parsed for supported values, which are collected and handed to the internal
 * listener once the stream ends; this is how BaseFfmpeg learns what to restart with.
 */
package net.dalnovan.ffmpeg_controller;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class handles the ffmpeg process threads
 * inputs and outputs until the thread stops. The following
 * key words if found are reported as errors to the listener.
 * Unsupported framerate or resolution messages are parsed and
 * passed on to the internal listener.
 */
class IOThreadHandler implements Runnable {
	private static final Log LOG = LogFactory.getLog(IOThreadHandler.class);
	
	private static final String[] KEYWORDS = { 
			"Run loop has been stopped",
			"destroying", 
			"exiting",
			"finished input",
			"TCP rollover failed, aborting" };
	private static final String 
			UNSUPPORTED = "is not supported by the device",
			FRAMERATE = "Selected framerate",
			VIDEO_SIZE = "Selected video size",
			INPUT_OUTPUT_ERROR = "Input/output error";
	private InputStream mInputStream;
	private FfmpegListener mListener;
	private InternalListener mInternalListener;
	private Scanner mScanner;
	/**
	 * Once either flag is set, keyword checks stop for the rest of the stream; only one flag is
	 * consulted, framerate first.
	 */
	private boolean 
		mParseFramerate = false,
		mParseResolution = false;
	
	IOThreadHandler(InputStream inputStream, FfmpegListener listener,
			InternalListener internalListener) {
		mInputStream = inputStream;
		mListener = listener;
		mInternalListener = internalListener;
	}
	
	@Override
	public void run() {
		try {
			mScanner = new Scanner(new InputStreamReader(mInputStream, Charset.defaultCharset()));
			List<String> inputError = new ArrayList<String>();
			// hasNextLine blocks until a line arrives or the stream closes, which happens when the
			// process exits.
			while (mScanner.hasNextLine()) {
				String line = mScanner.nextLine();
				
				// Frame number is not useful to us we can't really
				// take an action on it so don't log it
				if(!line.contains("frame=")) {
					LOG.debug(line);
				}
				
				if (mParseFramerate) {
					parseFramerate(line, inputError);
				} else if (mParseResolution) {
					parseResolution(line, inputError);
				} else {
					checkForKeywords(line);
				}
			}
			// The list may be empty if no line matched; the callbacks then only log a warning.
			if (mParseFramerate) {
				mInternalListener.onUnsupportedFramerate(inputError);
			} else if (mParseResolution) {
				mInternalListener.onUnsupportedResolution(inputError);
			}
		} catch (IllegalStateException er) {
			mListener.onError(er.getMessage());
			return;
		} finally {
			mScanner.close();
		}	
	}

	private void checkForKeywords(String line) {
		// A line matching several keywords reports once per keyword. The unsupported checks sit in
		// the else branches, so they run on any pass whose keyword does not match; a line naming
		// both framerate and video size sets only the framerate flag.
		for (int i = 0; i < KEYWORDS.length; i ++) {
			if (line.contains(KEYWORDS[i])) {
				mListener.onError("exiting because of keyword: " + line);
			} else if (line.contains(UNSUPPORTED) 
					&& line.contains(FRAMERATE)) {
				mParseFramerate = true;
			} else if (line.contains(UNSUPPORTED) 
					&& line.contains(VIDEO_SIZE)) {
				mParseResolution = true;
			}
		}
	}
	private void parseFramerate(String line, List<String> array) {
		if (line.contains("fps")) {
			// Takes the last space-separated token inside the last bracket: for "[x] [15 30]fps"
			// the steps give "[15 30]fps", " 30]fps", " 30", then "30". A line with fps but no '['
			// makes substring throw.
			String substring = line.substring(line.lastIndexOf('['));
			substring = substring.substring(substring.lastIndexOf(' '));
			substring = substring.substring(0, substring.lastIndexOf(']'));
			array.add(substring.trim());
		}
	}
	private void parseResolution(String line, List<String> array) {
		if (line.contains("fps")) {
			// Text between the first ']' and the first '@', trimmed: "[x] 1280x720@[30 fps]" gives
			// "1280x720".
			String substring = line.substring(line.indexOf(']') + 1);
			substring = substring.substring(0, substring.indexOf('@'));
			substring = substring.trim();
			array.add(substring);
		} 
	}

}
