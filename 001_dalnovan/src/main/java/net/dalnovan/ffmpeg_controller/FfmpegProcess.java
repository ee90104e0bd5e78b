/*
 * Runs one external ffmpeg command on a worker thread and reports how it ends. start spawns the
 * worker, whose run launches the process, hands its stdout and stderr to two IOThreadHandler
 * readers and blocks until the process exits. stop marks the exit as requested, writes to the
 * process input and forcibly destroys it if still alive. An exit without that mark goes to the
 * internal listener as an interruption, while a launch failure goes to the user listener as an
 * error.
 */
package net.dalnovan.ffmpeg_controller;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class handles the thread process
 * for the ffmpeg command and runs the command as
 * a thread.
 */
class FfmpegProcess implements Runnable {
	private static final Log LOG = LogFactory.getLog(FfmpegProcess.class);
	private String mCommand;
	private Process mProcess;
	private String[] mCommands;
	private OutputStream mOutput;
	private Thread mWorkerThread, mOutputThread, mErrorThread;
	/**
	 * Set by stop before the kill so run can tell a requested exit from an unexpected one; run
	 * reads it on the worker thread.
	 */
	private volatile boolean mStop = false;
	/**
	 * First element of the command, used to name it in the launch error message.
	 */
	private String mCommandTag;
	private FfmpegListener mListener;
	private InternalListener mInternalListener;
	
	public FfmpegProcess(String command, FfmpegListener errorListener, InternalListener internalListener) {
		this(new String[] { command }, errorListener, internalListener);
	}
	/**
	 * commands must hold at least one element, since the first is read here.
	 */
	public FfmpegProcess(String[] commands, FfmpegListener listener, InternalListener internalListener) {
		mCommands = commands;
		mCommandTag = mCommands[0];
		mListener = listener;
		mInternalListener = internalListener;
	}
	
	public synchronized void stop() {
		mStop = true;
		LOG.debug("Ffmpeg process is stopping");
		if (mOutput != null) {
			try {
				// A fixed byte sequence goes to the process's standard input before any forced
				// kill; write failures are only logged.
				mOutput.write("\003 c".getBytes(Charset.defaultCharset()));
				mOutput.flush();
			} catch (IOException e) {
				LOG.error("Error writing to output stream of command " + mCommand, e);
			}
		}
		// Only a process still running is destroyed.
		if (mProcess != null && mProcess.isAlive()) {
			mProcess.destroyForcibly();
		}
	}
	public synchronized void start() {
		mStop = false;
		LOG.debug("Starting Ffmpeg process");
		// Starting the same object twice interrupts the earlier worker, which then leaves waitFor
		// through the InterruptedException branch without reporting an interruption.
		if (mWorkerThread != null) {
			LOG.warn("Ffmpeg worker thread was not null. Interrupting...");
			mWorkerThread.interrupt();
		}
		mWorkerThread = new Thread(this, "FfmpegProcess");
		mWorkerThread.start();
	}
	public boolean isAlive() {
		// Reads the field once so the null check and isAlive use the same reference.
		Process process = mProcess;
		return process != null && process.isAlive();
	}
	@Override
	public void run() {
		try {
			if (mCommand != null) {
				LOG.debug("Executing: " + mCommand);
				ProcessBuilder processBuilder = new ProcessBuilder(mCommand);		
				mProcess = processBuilder.start();
			} else if (mCommands != null) {
				StringBuilder builder = new StringBuilder();
				// Joined with spaces only for the log line; ProcessBuilder receives the array, so
				// each argument is passed without shell splitting.
				for (int i = 0; i < mCommands.length; i ++) {
					builder.append(mCommands[i]);
					builder.append(' ');
				}
				LOG.debug("Executing: " + builder.toString());
				ProcessBuilder processBuilder = new ProcessBuilder(mCommands);		
				mProcess = processBuilder.start();
			}
			
			if (mProcess != null) {
				// The process output and error streams are drained on
				// their own threads so they don't block the process
				mOutputThread = new Thread(
						new IOThreadHandler(mProcess.getInputStream(), mListener, mInternalListener));
				// start the new threads
				mOutputThread.start();
				mErrorThread = new Thread(
						new IOThreadHandler(mProcess.getErrorStream(), mListener, mInternalListener));
				mErrorThread.start();
				// Kept so stop can write to the process input while run blocks below.
				mOutput = mProcess.getOutputStream();
				mProcess.waitFor();
				// The readers report an unsupported format only at the end of their stream, which
				// can come after the exit. Waiting for them lets a restart count itself before this
				// exit is reported.
				mOutputThread.join(5000);
				mErrorThread.join(5000);
				LOG.debug("ffmpeg process stopped");
				// Only an exit that stop did not request is reported.
				if (!mStop) {
					LOG.debug("ffmpeg process interrupted");
					mInternalListener.onProcessInterrupted();
				}
			} else {
				String error = "A process was not created for ffmpeg";
				LOG.debug(error);
				mListener.onError(error);
			}
		} catch (InterruptedException e) {
			LOG.debug("Ffmpeg thread interrupted");
		} catch (IOException e) {
			String error = "Error running player command for ffmpeg: " + mCommandTag;
			LOG.error(error, e);
			mListener.onError(error);
		} finally {
			// Runs on every exit path: closes the process input and interrupts both readers.
			if (mOutput != null) {
				try {
					mOutput.close();
				} catch (IOException e) {
					// nothing to do here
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
	
}
