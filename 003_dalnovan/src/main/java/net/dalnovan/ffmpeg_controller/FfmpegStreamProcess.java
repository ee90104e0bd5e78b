package net.dalnovan.ffmpeg_controller;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Ffmpeg worker class. Allows running process in a non-UI thread.
 */
class FfmpegStreamProcess implements Runnable, InternalListener {

    private static final Log LOG = LogFactory.getLog(FfmpegStreamProcess.class);

    private final ParameterWriter mParameterWriter;
    private final Parameters mParameters;
    private final FfmpegListener mListener;
    private final BlockingQueue<Object> mRetryQueue;
    private Process mProcess;
    private OutputStream mOutput;
    private Thread mWorkerThread;
    private Thread mOutputThread;
    private Thread mErrorThread;
    private volatile boolean mStop = false;
    private int mRestartCount;

    /**
     * Constructor for FfmpegStreamProcess
     * @param writer platform specific ffmpeg command line inputs
     * @param parameters configuration specifications
     * @param listener status notification listener
     */
    public FfmpegStreamProcess(
            final ParameterWriter writer,
            final Parameters parameters,
            final FfmpegListener listener) {
        mRetryQueue = new LinkedBlockingQueue<>();
        mParameterWriter = writer;
        mParameters = parameters;
        mListener = listener;
    }

    /**
     * Method to stop the ffmpeg worker thread. This performs interrupt which will
     * kill off all the resources which includes destroying ffmpeg.
     */
    public synchronized void stop() {
        LOG.debug("Ffmpeg process is stopping");
        mStop = true;
        if (mWorkerThread != null) {
            mWorkerThread.interrupt();
            mWorkerThread = null;
        }
    }

    /**
     * Method to create the ffmpeg worker thread.
     */
    public synchronized void start() {
        mStop = false;
        LOG.debug("Starting Ffmpeg process");
        final Thread previous = mWorkerThread;
        if (previous != null) {
            LOG.warn("Ffmpeg worker thread was not null. Interrupting...");
            mStop = true;
            previous.interrupt();
        }
        mWorkerThread = new Thread(() -> {
            if (previous != null) {
                try {
                    previous.join();
                } catch (InterruptedException e) {
                    return;
                }
                mStop = false;
            }
            run();
        }, "FfmpegProcess");
        mWorkerThread.start();
    }

    /**
     * Returns the worker's stop flag.
     * @return true once the worker has been told to stop
     */
    public boolean isAlive() {
        return mStop;
    }

    @Override
    public void run() {

        offerRetry();
        try {
            while (!mStop && mRetryQueue.poll(5000L, TimeUnit.MILLISECONDS) != null) {

                execute();
            }
        } catch (InterruptedException e) {
            mStop = true;

        } finally {
            if (mOutput != null) {
                // Clean ffmpeg process on exit from thread, may not be runnable so we wont worry about
                // exceptions here
                try {
                    mOutput.write("\u0003 c".getBytes(Charset.defaultCharset()));
                    mOutput.flush();
                } catch (IOException ioE) {
                    LOG.error("Error writing to output stream for ffmpeg command", ioE);
                }
            }

            if (mProcess != null && mProcess.isAlive()) {
                mProcess.destroyForcibly();
            }
        }
    }

    /**
     * Method to run ffmpeg process. Note: This is a blocking function.
     */
    private void execute() {
        try {
            String[] commands = mParameterWriter.getStreamCommand(mParameters);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < commands.length; i++) {
                builder.append(commands[i]);
                builder.append(' ');
            }

            LOG.debug("Executing: " + builder.toString());

            ProcessBuilder processBuilder = new ProcessBuilder(commands);
            mProcess = processBuilder.start();

            IOThreadHandler inputIO = new IOThreadHandler(
                    mProcess.getInputStream(), mListener, this);
            mOutputThread = new Thread(inputIO);
            mOutputThread.start();

            IOThreadHandler errorIO = new IOThreadHandler(
                    mProcess.getErrorStream(), mListener, this);
            mErrorThread = new Thread(errorIO);
            mErrorThread.start();

            mOutput = mProcess.getOutputStream();
            mProcess.waitFor();

            if (!inputIO.waitFor(5, TimeUnit.SECONDS)) {
                LOG.warn("process inputIO did not reach end within timeout");
            }

            if (!errorIO.waitFor(5, TimeUnit.SECONDS)) {
                LOG.warn("process errorIO did not reach end within timeout");
            }

            LOG.debug("ffmpeg process stopped");

            if (!mStop) {
                LOG.debug("ffmpeg process interrupted");
                onProcessInterrupted();
            }
        } catch (InterruptedException e) {
            LOG.debug("Ffmpeg thread interrupted");
        } catch (IOException e) {
            String error = "Error running player command for ffmpeg";
            LOG.error(error, e);
            mListener.onError(error);
        } finally {
            if (mOutput != null) {
                try {
                    mOutput.close();
                } catch (IOException e) {
                    // Do nothing, the process could have been killed
                }
            }
            if (mOutputThread != null) {
                mOutputThread.interrupt();
            }
            if (mErrorThread != null) {
                mErrorThread.interrupt();
            }
        }
    }

    @Override
    public synchronized void onUnsupportedFramerate(final List<String> framerates) {
        if (framerates.size() > 0) {
            mRestartCount++;
            mParameters.setDeviceFramerate(Double.parseDouble(framerates.get(0)));
            offerRetry();
        } else {
            LOG.warn("Unsupported frame rate with no available frame rates");
        }
    }

    @Override
    public synchronized void onUnsupportedResolution(final List<String> resolutions) {
        if (resolutions.size() > 0) {
            mRestartCount++;
            try {
                int max = 0;
                for (String resolution: resolutions) {
                    final String[] res = resolution.split("x");
                    if (res.length > 1) {
                        final int temp = Integer.parseInt(res[1]);
                        if (temp > max) {
                            max = temp;
                            mParameters.setDeviceResolution(resolution);
                        }
                    }
                }
                offerRetry();
            } catch (NumberFormatException e) {
                LOG.error("Unable to parse: " + resolutions.toString(), e);
            }
        } else {
            LOG.warn("Unsupported resolution with no available resolutions");
        }
    }

    @Override
    public synchronized void onProcessInterrupted() {
        if (mRestartCount > 0) {
            mRestartCount--;
        } else {
            mListener.onProcessInterrupted();
        }
    }

    /**
     * Method to offer a restart of FFmpeg.
     */
    private void offerRetry() {
        if (!mRetryQueue.offer(new Object()) && LOG.isDebugEnabled()) {
            LOG.debug("Unable to offer retry for ffmpeg process");
        }
    }
}
