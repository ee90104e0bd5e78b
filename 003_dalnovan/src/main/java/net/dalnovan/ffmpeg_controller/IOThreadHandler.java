/*
 * Reads one output stream of an ffmpeg process line by line on its own thread and reports lines
 * containing a keyword as errors through the FfmpegListener. After a line saying a frame rate or
 * video size "is not supported by the device", it collects the values the device offers from the
 * lines that follow. When the stream ends, the collected list goes to the InternalListener. A
 * latch is then released so the process owner can wait through waitFor for reading to finish.
 */
package net.dalnovan.ffmpeg_controller;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class to handle InputStream from a Process based on ffmpeg command specific
 * responses.
 */
class IOThreadHandler implements Runnable {

    private static final Log LOG = LogFactory.getLog(IOThreadHandler.class);

    /**
     * Any line containing one of these is passed to onError; this class does not stop the process
     * itself.
     */
    private static final String[] KEYWORDS = {
            "Run loop has been stopped",
            "destroying",
            "exiting",
            "finished input",
            "TCP rollover failed, aborting"};
    private static final String UNSUPPORTED = "is not supported by the device";
    private static final String FRAMERATE = "Selected framerate";
    private static final String VIDEO_SIZE = "Selected video size";
    private static final String INPUT_OUTPUT_ERROR = "Input/output error";
    /**
     * Counted down once in run's finally block, whether the stream ended normally or with an
     * IllegalStateException.
     */
    private final CountDownLatch mCountDownLatch;
    private InputStream mInputStream;
    private FfmpegListener mListener;
    private InternalListener mInternalListener;
    private Scanner mScanner;
    private boolean mParseFramerate = false;
    private boolean mParseResolution = false;

    /**
     * Constructor for IOThreadHandler.
     * @param inputStream the InputStream to handle
     * @param listener notification listener
     * @param internalListener notification listener
     */
    IOThreadHandler(
            final InputStream inputStream,
            final FfmpegListener listener,
            final InternalListener internalListener) {
        mInputStream = inputStream;
        mListener = listener;
        mInternalListener = internalListener;
        mCountDownLatch = new CountDownLatch(1);
    }

    @Override
    public void run() {
        try {
            mScanner = new Scanner(new InputStreamReader(mInputStream, Charset.defaultCharset()));
            List<String> inputError = new ArrayList<>();
            while (mScanner.hasNextLine()) {
                String line = mScanner.nextLine();

                // Lines containing frame= are only left out of logging; they still go through the
                // checks below.
                if (!line.contains("frame=")) {
                    LOG.debug(line);
                }

                // Once a parse flag is set it is never cleared, so every later line goes to that
                // parser and keyword checks stop; if both flags are set, the frame rate flag wins.
                if (mParseFramerate) {
                    parseFramerate(line, inputError);
                } else if (mParseResolution) {
                    parseResolution(line, inputError);
                } else {
                    checkForKeywords(line);
                }
            }

            // The list is handed over only at end of stream and may be empty, which the receiving
            // methods handle by logging a warning.
            if (mParseFramerate) {
                mInternalListener.onUnsupportedFramerate(inputError);
            } else if (mParseResolution) {
                mInternalListener.onUnsupportedResolution(inputError);
            }
        } catch (IllegalStateException er) {
            mListener.onError(er.getMessage());
        } finally {
            mCountDownLatch.countDown();
            mScanner.close();
        }
    }

    /**
     * Returns false if the timeout passes before run reaches its finally block.
     */
    public boolean waitFor(final long timeout, final TimeUnit timeUnit) throws InterruptedException {
        return mCountDownLatch.await(timeout, timeUnit);
    }

    /**
     * Checks the given log line to see if any keywords were found.
     *
     * @param line the line to parse.
     */
    private void checkForKeywords(final String line) {
        // Both unsupported checks run on every keyword iteration that does not match. A flag can
        // therefore be set in any iteration, and a line holding several keywords triggers onError
        // once per keyword.
        for (int i = 0; i < KEYWORDS.length; i++) {

            if (line.contains(KEYWORDS[i])) {
                mListener.onError("exiting because of keyword: " + line);
            } else if (line.contains(UNSUPPORTED) && line.contains(FRAMERATE)) {
                mParseFramerate = true;
            } else if (line.contains(UNSUPPORTED) && line.contains(VIDEO_SIZE)) {
                mParseResolution = true;
            }
        }
    }

    /**
     * Parsers the given line for frame rates.
     *
     * @param line  line to parse
     * @param array array to add available frame rates to
     */
    private void parseFramerate(final String line, final List<String> array) {
        if (line.contains("fps")) {
            // Example: for "[a] 640x480@[15.000 30.000]fps", cutting at the last '[' gives
            // "[15.000 30.000]fps", cutting at the last space gives " 30.000]fps", and cutting
            // before the last ']' gives " 30.000", which is stored as "30.000".
            String substring = line.substring(line.lastIndexOf('['));
            substring = substring.substring(substring.lastIndexOf(' '));
            substring = substring.substring(0, substring.lastIndexOf(']'));
            array.add(substring.trim());
        }
    }

    private void parseResolution(final String line, final List<String> array) {
        if (line.contains("fps")) {
            // Example: for "[a] 640x480@[15 30]fps", the text after the first ']' is " 640x480@[15
            // 30]fps"; it is cut at '@' and trimmed to "640x480". A line with fps but no '@' makes
            // substring throw.
            String substring = line.substring(line.indexOf(']') + 1);
            substring = substring.substring(0, substring.indexOf('@'));
            substring = substring.trim();
            array.add(substring);
        }
    }
}
