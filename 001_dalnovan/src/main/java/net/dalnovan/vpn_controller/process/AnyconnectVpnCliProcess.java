/*
 * Runs the AnyConnect CLI as a child process on its own thread and feeds queued commands to the
 * process's standard input. start launches that thread, then blocks until a parser reports that
 * the CLI registered with the VPN subsystem, or gives up after five seconds. run starts the
 * executable, spawns one parser thread each for stdout and stderr, then polls the queue about once
 * a second and writes each command. After credentials are dequeued, idle polls send status
 * commands until a disconnect is parsed. stop clears the running flag and waits up to fifteen
 * seconds for run's teardown to quit or kill the process and release the shutdown latch.
 */
package net.dalnovan.vpn_controller.process;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.dalnovan.vpn_controller.VpnError;
import net.dalnovan.vpn_controller.commands.Command;
import net.dalnovan.vpn_controller.commands.CommandFactory;
import net.dalnovan.vpn_controller.commands.CommandType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Starts and stops the Cisco AnyConnect VPN CLI process.
 *
 * Before connecting to a Cisco AnyConnect VPN, there are two steps that need to occur which are
 * as follows:
 * <ol>
 *     <li>Cisco AnyConnect VPN CLI needs to be started.</li>
 *     <li>Queue a connect command that specifies the Cisco VPN URL endpoint.</li>
 * </ol>
 *
 * Since it takes some time for the Cisco VPN CLI to start up and become ready, {@link Command}s
 * are placed into a queue so that communication with the CLI can be tracked and ensure
 * commands are executed at various states.
 */
class AnyconnectVpnCliProcess implements VpnCliProcess, Runnable, CliProcessListener {
    /**
     * Upper bound that stop waits for run's finally block to finish tearing down.
     */
    private static final int SHUTDOWN_WAIT_MILLIS = 15000;
    /**
     * Used both by start and by the process thread's waitForReady; both wait on the same latch.
     */
    private static final int READY_WAIT_MILLIS = 5000;
    private static final Log LOG = LogFactory.getLog(AnyconnectVpnCliProcess.class);

    /**
     * An unbounded LinkedBlockingQueue, so offer fails only if Integer.MAX_VALUE commands are
     * waiting. The queue is never cleared, so commands queued before start or across a restart
     * stay queued until a READY loop sends them.
     */
    private BlockingQueue<Command> mCommandQueue;
    /**
     * Recreated on every start, counted down through onCliReady from a parser's pool task, and
     * awaited by start and waitForReady.
     */
    private CountDownLatch mOnCliReady;
    /**
     * Created only in stop, just before the flag is cleared; null until the first stop, so run
     * checks it before counting down.
     */
    private CountDownLatch mOnShutdown;
    private String mExecutablePath;
    private Thread mErrorParser;
    private Thread mOutputParser;
    private Thread mVpnCliProcess;
    private VpnCliApiListener mVpnCliApiListener;
    /**
     * Loop flag: start sets it, stop and run's finally clear it, and the polling loop re-reads it
     * each pass, so a stop is noticed within one poll timeout of about a second.
     */
    private volatile boolean mIsProcessThreadRunning;
    /**
     * Lifecycle marker set by the process thread: STARTING, READY, STOPPING, STOPPED; it is read
     * only in the queue failure log message.
     */
    private CliStatus mCurrentCliStatus;
    /**
     * Turned on when a USERNAME_PASSWORD command is dequeued and turned off by onDisconnected;
     * while on, empty polls send a status command.
     */
    private boolean mIsStatusCheckEnabled = false;
    /**
     * Three worker threads shared by both parsers for per-line parsing and by run for the
     * unexpected-quit callback; created lazily in start, shut down and nulled in stop.
     */
    private ExecutorService mThreadPool;

    /**
     * Constructor
     *
     * @param executablePath the path to the VPN CLI executable
     */
    AnyconnectVpnCliProcess(String executablePath) {
        mExecutablePath = executablePath;
        mCommandQueue = new LinkedBlockingQueue<>();
    }

    /**
     * Gets the {@link String} that represents the path to the VPN CLI executable.
     *
     * @return the path to the VPN CLI executable
     */
    @Override
    public String getExecutablePath() {
        return mExecutablePath;
    }

    private void setCliStatus(CliStatus newCliStatus) {
        mCurrentCliStatus = newCliStatus;
    }

    /**
     * Blocks the caller until the CLI reports ready or READY_WAIT_MILLIS passes, and throws
     * IllegalStateException if a process thread is already running. On timeout it calls stop,
     * which waits for the teardown, and then reports VPN_CLI_NOT_STARTED. An interrupt is only
     * logged and leaves the process thread running.
     */
    @Override
    public synchronized void start(VpnCliApiListener vpnCliApiListener) {
        LOG.debug("Starting VPN CLI process...");
        try {
            if (mIsProcessThreadRunning) {
                LOG.warn("VPN CLI process is already running");
                throw new IllegalStateException("VPN CLI process is already running");
            }

            if (mThreadPool == null) {
                mThreadPool = Executors.newFixedThreadPool(3);
            }

            mVpnCliApiListener = vpnCliApiListener;
            mVpnCliProcess = new Thread(this, "AnyConnectCliProcessThread");
            // Set before the thread starts so its command loop sees true on its first check.
            mIsProcessThreadRunning = true;
            // A fresh latch per start, because the previous one may already be at zero from an
            // earlier run.
            mOnCliReady = new CountDownLatch(1);
            mVpnCliProcess.start();

            // On timeout, stop clears the running flag, so even if the CLI becomes ready a moment
            // later the command loop ends.
            if (!mOnCliReady.await(READY_WAIT_MILLIS, TimeUnit.MILLISECONDS)) {
                LOG.warn("Hit time limit waiting for VPN CLI to become ready");
                stop();
                mVpnCliApiListener.onError(VpnError.VPN_CLI_NOT_STARTED);
            }
        } catch (InterruptedException e) {
            LOG.error("Interrupted waiting for start", e);
        }
    }

    /**
     * Signals the process thread by clearing the flag, then waits for run's finally block to count
     * down mOnShutdown. Since stop holds the object lock while it waits, start, isAlive and
     * restart block meanwhile, while queueCommand does not.
     */
    @Override
    public synchronized void stop() {
        LOG.debug("Stopping VPN CLI process...");

        if (mIsProcessThreadRunning) {
            try {
                // The latch must exist before the flag is cleared, so the process thread's finally
                // block finds it to count down.
                mOnShutdown = new CountDownLatch(1);
                mIsProcessThreadRunning = false;

                if (!mOnShutdown.await(SHUTDOWN_WAIT_MILLIS, TimeUnit.MILLISECONDS)) {
                    LOG.warn("Hit time limit waiting for VPN CLI to shutdown");
                }

                // Shut down only after the wait, so callbacks submitted during teardown are
                // already in the pool; the next start creates a new one.
                if (mThreadPool != null) {
                    mThreadPool.shutdown();
                    mThreadPool = null;
                }
            } catch (InterruptedException e) {
                LOG.warn("Interrupted while waiting for VPN CLI process thread to shutdown");
            }
        } else {
            // Still releases a leftover pool, as when the process thread ended on its own and
            // cleared the flag itself.
            LOG.warn("VPN CLI process is already stopped");

            if (mThreadPool != null) {
                mThreadPool.shutdown();
                mThreadPool = null;
            }
        }
    }

    @Override
    public synchronized boolean isAlive() {
        return mIsProcessThreadRunning;
    }

    /**
     * Does nothing until start has recorded a listener, then restarts with that same listener.
     */
    @Override
    public synchronized void restart() {
        if (mVpnCliApiListener != null) {
            LOG.info("Restarting VPN CLI process");
            stop();
            start(mVpnCliApiListener);
        }
    }

    /**
     * Not synchronized, so callers can queue while start or stop holds the lock; the command waits
     * until the process thread is READY and polling.
     */
    @Override
    public void queueCommand(Command command) {
        if (!mCommandQueue.offer(command)) {
            LOG.error("Failed to queue VPN CLI command, CLI status is: " + mCurrentCliStatus);
        }
    }

    /**
     * Called from a pool thread when a parser sees the subsystem registration line, releasing both
     * waits on mOnCliReady.
     */
    @Override
    public void onCliReady() {
        mOnCliReady.countDown();
    }

    /**
     * Ends idle status polling once a disconnect line is parsed; a later USERNAME_PASSWORD command
     * turns it back on.
     */
    @Override
    public void onDisconnected() {
        mIsStatusCheckEnabled = false;
    }

    /**
     * Body of the process thread. Only a process that is not alive after start, an IOException, or
     * a failed command write marks the shutdown as not graceful, which skips the quit command and
     * fires onQuitUnexpectedly. A ready timeout or an interrupt still counts as graceful. The
     * finally block always quits or kills the process, stops the parsers, closes stdin, fires
     * onDisconnected and releases stop.
     */
    @Override
    public void run() {
        setCliStatus(CliStatus.STARTING);
        LOG.debug("Starting " + mVpnCliProcess.getName() + "...");
        ProcessBuilder processBuilder = new ProcessBuilder(mExecutablePath, "-s");
        OutputStream outputStream = null;
        Process process = null;
        boolean isGracefulShutdown = true;

        try {
            process = processBuilder.start();

            if (process.isAlive()) {
                LOG.debug("Successfully started a VPN CLI process");
                outputStream = process.getOutputStream();
                // Parsers start before the loop waits for ready, since the ready signal only comes
                // from them reading the CLI's output.
                startCliOutputParserThreads(process.getErrorStream(), process.getInputStream());

                if (!loopAndExecuteCliCommands(outputStream)) {
                    isGracefulShutdown = false;
                }
            } else {
                LOG.error("Failed to start a VPN CLI process");
                isGracefulShutdown = false;
            }
        } catch (IOException e) {
            LOG.error("An error occurred writing to the VPN CLI process output stream", e);
            isGracefulShutdown = false;
        } finally {
            LOG.debug(mVpnCliProcess.getName() + " is stopping...");
            setCliStatus(CliStatus.STOPPING);
            // Cleared here too, so isAlive reports false and a new start is allowed even when the
            // loop ended without stop.
            mIsProcessThreadRunning = false;

            if (isGracefulShutdown) {
                // Graceful is only possible after the process started and was alive, so process is
                // non-null here.
                quitVpnCli(process);
            } else if (mThreadPool != null) {
                // Sent through the pool, so the listener does not run on this thread.
                mThreadPool.execute(() -> mVpnCliApiListener.onQuitUnexpectedly());
            }

            // Interrupting does not unblock a read in progress; a parser's readLine returns null
            // once the process output ends after the quit or kill.
            stopCliOutputParserThreads();

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LOG.error("Error trying to close VPN process output stream", e);
                }
            }

            // Forcibly destroys the process only if it is still alive after the quit attempt;
            // otherwise it just logs the exit status.
            killProcess(process);
            setCliStatus(CliStatus.STOPPED);
            LOG.debug("Finished shutting down " + mVpnCliProcess.getName());

            // Fires at every teardown, even when no VPN connection was made.
            if (mVpnCliApiListener != null) {
                mVpnCliApiListener.onDisconnected();
            }

            // The last step, so stop returns only after the whole teardown.
            if (mOnShutdown != null) {
                mOnShutdown.countDown();
            }
        }
    }

    /**
     * Starts one CliOutputParser thread per stream; both share the listener, the pool and this
     * object as CliProcessListener. Leftover parser threads are interrupted first. Starts nothing
     * and returns false if either stream is null.
     */
    private boolean startCliOutputParserThreads(
            InputStream standardErrorStream,
            InputStream standardOutputStream) {
        boolean isStarted = false;
        LOG.debug("Starting VPN CLI output parser threads...");

        if (standardErrorStream != null && standardOutputStream != null) {
            if (mOutputParser != null || mErrorParser != null) {
                LOG.warn("VPN CLI output parser threads are already running. Stopping them...");
                stopCliOutputParserThreads();
            }

            mErrorParser = new Thread(new CliOutputParser(standardErrorStream,
                    mVpnCliApiListener, mThreadPool, this), "VpnCliErrorParser");
            mOutputParser = new Thread(new CliOutputParser(standardOutputStream,
                    mVpnCliApiListener, mThreadPool, this), "VpnCliOutputParser");
            mErrorParser.start();
            mOutputParser.start();
            isStarted = true;
        } else {
            LOG.warn("VPN CLI output parser threads were not started because the input streams " +
                    "are null");
        }

        return isStarted;
    }

    /**
     * Interrupts and forgets both parser threads without waiting for them to end.
     */
    private void stopCliOutputParserThreads() {
        if (mOutputParser != null) {
            LOG.debug("Stopping VPN CLI standard out parser thread...");
            mOutputParser.interrupt();
            mOutputParser = null;
        }

        if (mErrorParser != null) {
            LOG.debug("Stopping VPN CLI standard error parser thread...");
            mErrorParser.interrupt();
            mErrorParser = null;
        }
    }

    /**
     * Returns false only when a command's write to the CLI fails. A ready timeout or an interrupt
     * while running still returns true, so run takes the graceful quit path.
     */
    private boolean loopAndExecuteCliCommands(OutputStream vpnOutputStream) {
        Command command;
        boolean isSuccessful = true;

        if (waitForReady()) {
            setCliStatus(CliStatus.READY);

            while (mIsProcessThreadRunning) {
                try {
                    command = mCommandQueue.poll(1000, TimeUnit.MILLISECONDS);

                    // An empty poll with status checks on sends a status command, so after login
                    // the CLI is asked for status about once a second while the queue stays empty.
                    if (command == null && mIsStatusCheckEnabled) {
                        command = CommandFactory.statusCommand();
                    } else if (command != null) {
                        // Dequeuing credentials turns on status polling before their write is
                        // attempted.
                        if (CommandType.USERNAME_PASSWORD.equals(command.getCommandType())) {
                            mIsStatusCheckEnabled = true;
                        }
                    }

                    // A failed write ends the loop and marks the shutdown as not graceful.
                    if (command != null && !command.execute(vpnOutputStream)) {
                        isSuccessful = false;
                        break;
                    }
                } catch (InterruptedException e) {
                    // An interrupt while still meant to run ends the loop; after stop has cleared
                    // the flag, the loop ends on its own check.
                    if (mIsProcessThreadRunning) {
                        LOG.warn("Interrupted while polling VPN CLI command queue");
                        break;
                    } else {
                        mIsProcessThreadRunning = false;
                    }
                }
            }
        } else {
            LOG.error("Failed to loop and execute commands because the VPN CLI did not become " +
                    "ready");
        }

        return isSuccessful;
    }

    /**
     * Second wait on the same latch start awaits; returns false on timeout or interrupt.
     */
    private boolean waitForReady() {
        boolean isReady = false;

        try {
            if (mOnCliReady.await(READY_WAIT_MILLIS, TimeUnit.MILLISECONDS)) {
                isReady = true;
            }
        } catch (InterruptedException e) {
            LOG.warn("Interrupted while waiting for VPN subsystem to register");
        }

        return isReady;
    }

    /**
     * Writes quit to the CLI's stdin and waits up to two seconds for the process to exit,
     * returning whether it did. A failed write is not checked here; killProcess then handles a
     * process that is still alive.
     */
    private boolean quitVpnCli(Process process) {
        boolean isQuit = false;

        LOG.debug("Quitting VPN CLI...");
        OutputStream outputStream = process.getOutputStream();

        if (outputStream != null) {
            Command command = CommandFactory.quitCommand();
            command.execute(outputStream);

            try {
                isQuit = process.waitFor(2000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                LOG.warn("Interrupted while waiting for VPN CLI to quit");
            }
        } else {
            LOG.warn("Failed to quit VPN CLI because the output stream is null");
        }

        return isQuit;
    }

    /**
     * Returns true when the process is null or has already exited; otherwise returns whether it
     * ended within two seconds of destroyForcibly. An interrupt leaves the result true.
     */
    private boolean killProcess(Process process) {
        boolean isDed = true;

        if (process != null && process.isAlive()) {
            LOG.warn("VPN CLI process is still running. Destroying forcibly...");

            try {
                isDed = process.destroyForcibly().waitFor(2000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                LOG.warn("Interrupted while validating if the VPN CLI process was killed");
            }
        } else if (process != null){
            // The process has exited here, so exitValue returns rather than throwing.
            LOG.debug("VPN CLI process exited with status " + process.exitValue());
        }

        return isDed;
    }
}
