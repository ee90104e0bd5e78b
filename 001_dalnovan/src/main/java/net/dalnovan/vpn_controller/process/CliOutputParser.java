/*
 * Reads one stream of the CLI's output line by line and turns recognised lines into listener
 * events. The reading thread only hands each line to the shared pool. parseVpnCliOutput then runs
 * on a pool thread: it skips empty lines, lines with the VPN> prompt and immediate repeats, and
 * tests the line against fixed marker texts in a fixed order. Ready and disconnect lines also
 * reach the CliProcessListener, which drives the process thread's command loop.
 */
package net.dalnovan.vpn_controller.process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;

import net.dalnovan.vpn_controller.VpnError;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Parses input from Cisco AnyConnect VPN CLI.
 */
class CliOutputParser implements Runnable {
    /**
     * Marks the version banner; the number itself is taken from between "(version " and the next
     * ")".
     */
    private static final String VERSION_ANNOUNCED = "(version";
    private static final String REGISTERED_WITH_SUBSYSTEM =
            "registered with local VPN subsystem.";
    private static final String CONNECTED = "notice: Connected to";
    private static final String DISCONNECTED = "Disconnected";
    private static final String RECONNECTING = "Reconnecting";
    private static final String CONNECTING = "Connecting";
    private static final String LOGIN_REQUEST = "Please enter your username and password";
    private static final String LOGIN_FAILED = "Login failed.";
    private static final String DOWNLOADING_UPDATE = "Downloading AnyConnect Secure Mobility Client";
    private static final String UPDATE_IN_PROGRESS = "Upgrade in progress.";
    private static final String APPLICATION_QUIT = "goodbye...";
    private static final String ERROR_ALREADY_RUNNING =
            "error: Connect not available. Another AnyConnect application is running";
    private static final String ERROR_NOT_AVAILABLE =
            "error: VPN Service not available";
    private static final String ERROR_CONNECTION_FAILED =
            "error: Connection attempt failed. Please try again";
    private static final String ERROR_NO_GATEWAY =
            "error: Cannot connect to this gateway.";
    /**
     * Every specific error text above also contains this prefix, so it is tested last and catches
     * any remaining error as GENERAL_ERROR.
     */
    private static final String ERROR_GENERAL = "error:";
    private static final String ERROR_AUTHENTICATION_TIMEOUT =
            "Your connection to the secure gateway has been suspended longer than the allotted " +
                    "time limit. A new connection is necessary, which requires re-authentication.";
    private static final String ERROR_NETWORK_ERROR =
            "error: Could not connect to server.  Please verify Internet connectivity and server address.";
    /**
     * Lines containing this text are left out of the debug log.
     */
    private static final String PASSWORD = "Password:";

    private static final Log LOG = LogFactory.getLog(CliOutputParser.class);

    /**
     * Shared with the other parser and the process; each line is parsed as its own pool task.
     */
    private final ExecutorService mThreadPool;
    private final InputStream mInputStream;
    private final VpnCliApiListener mVpnCliApiListener;
    private CliProcessListener mCliProcessListener;
    /**
     * Last accepted line, used to drop an immediate repeat; updated even when a line raised no
     * event.
     */
    private String mLastLoggedLine;

    /**
     * Constructor.
     *
     * @param inputStream the error or stdout stream that the VPN CLI writes its output to.
     * @param vpnCliApiListener the {@link VpnCliApiListener} that will receive parsed data from
     *                          the VPN CLI.
     * @param executorService the {@link ExecutorService} that will process the data parsed from the
     *                        VPN CLI.
     * @param cliReadyListener the {@link CliProcessListener} that receives an event when the CLI
     *                         is ready to receive VPN commands.
     */
    CliOutputParser(
            InputStream inputStream,
            VpnCliApiListener vpnCliApiListener,
            ExecutorService executorService,
            CliProcessListener cliReadyListener) {
        mInputStream = inputStream;
        mVpnCliApiListener = vpnCliApiListener;
        mCliProcessListener = cliReadyListener;
        mThreadPool = executorService;
    }

    /**
     * Runs until readLine returns null at end of stream, or throws. Both the stream and the reader
     * are closed in finally, whichever way the loop ends.
     */
    @Override
    public void run() {
        String line;
        BufferedReader br = new BufferedReader(
                new InputStreamReader(mInputStream, Charset.defaultCharset()));

        try {
            while ((line = br.readLine()) != null) {
                String finalLine = line;
                // The copy is needed because a lambda can only capture effectively final locals.
                mThreadPool.execute(() -> parseVpnCliOutput(finalLine));
            }

            LOG.debug("VPN CLI parser closing");
        } catch (IOException e) {
            // A stream closed from elsewhere shows up as this IOException and is logged at debug
            // rather than error.
            if (e.getMessage().contains("Stream closed")) {
                LOG.debug("VPN CLI parser stream closed");
            } else {
                LOG.error("Error while attempting to parser VPN CLI output: " + toString(), e);
            }
        } finally{
            try {
                mInputStream.close();
            } catch (IOException e) {
                LOG.error("Unable to close input stream", e);
            }

            try {
                br.close();
            } catch (IOException e) {
                LOG.error("Unable to close buffered reader", e);
            }
        }
    }

    /**
     * The first matching test wins, so a line containing several markers raises only the earliest
     * event in the chain. For example, a line containing both "Connecting" and "error:" raises
     * onConnecting and no error.
     */
    private void parseVpnCliOutput(String line) {
        String versionNumber;

        // Drops null or empty lines and any line containing the VPN> prompt, without updating
        // mLastLoggedLine.
        if (!StringUtils.isEmpty(line) && !StringUtils.contains(line, "VPN>")) {

            // A line equal to the previous accepted line is neither logged nor dispatched; two
            // identical Disconnected lines in a row fire onDisconnected once.
            if (!StringUtils.equals(line, mLastLoggedLine)) {

                if (LOG.isDebugEnabled()) {
                    if (!StringUtils.contains(line, PASSWORD)) {
                        LOG.debug("VPN output [INFO]: " + line);
                    }
                }

                if (StringUtils.contains(line, VERSION_ANNOUNCED)) {
                    // For "Client (version 1.2.3) ready" this yields "1.2.3"; it yields null if no
                    // ")" follows.
                    versionNumber = StringUtils.substringBetween(line, "(version ", ")");
                    mVpnCliApiListener.onVersionAnnounced(versionNumber);
                } else if (StringUtils.contains(line, REGISTERED_WITH_SUBSYSTEM)) {
                    // Readiness goes only to the process listener, releasing the start and loop
                    // waits.
                    mCliProcessListener.onCliReady();
                } else if (StringUtils.contains(line, LOGIN_REQUEST)) {
                    mVpnCliApiListener.onLoginRequested();
                } else if (StringUtils.contains(line, CONNECTED)) {
                    mVpnCliApiListener.onConnected();
                } else if (StringUtils.contains(line, CONNECTING)) {
                    mVpnCliApiListener.onConnecting();
                } else if (StringUtils.contains(line, DISCONNECTED)) {
                    // The process listener goes first, which stops idle status polling, then the
                    // API listener.
                    mCliProcessListener.onDisconnected();
                    mVpnCliApiListener.onDisconnected();
                } else if (StringUtils.contains(line, RECONNECTING)) {
                    mVpnCliApiListener.onReconnecting();
                } else if (StringUtils.contains(line, DOWNLOADING_UPDATE)) {
                    mVpnCliApiListener.onDownloadingUpdate();
                } else if (StringUtils.contains(line, UPDATE_IN_PROGRESS)) {
                    mVpnCliApiListener.onPerformingUpdate();
                } else if (StringUtils.startsWith(line, APPLICATION_QUIT)) {
                    mVpnCliApiListener.onQuit();
                } else if (StringUtils.contains(line, LOGIN_FAILED)) {
                    mVpnCliApiListener.onLoginFailed();
                } else if (StringUtils.contains(line, ERROR_ALREADY_RUNNING)) {
                    mVpnCliApiListener.onError(VpnError.VPN_ALREADY_RUNNING);
                } else if (StringUtils.contains(line, ERROR_NOT_AVAILABLE)) {
                    mVpnCliApiListener.onError(VpnError.VPN_NOT_AVAILABLE);
                } else if (StringUtils.contains(line, ERROR_CONNECTION_FAILED)) {
                    mVpnCliApiListener.onError(VpnError.VPN_FAILED_TRY_AGAIN);
                } else if (StringUtils.contains(line, ERROR_NO_GATEWAY)) {
                    mVpnCliApiListener.onError(VpnError.VPN_NO_GATEWAY);
                } else if (StringUtils.contains(line, ERROR_AUTHENTICATION_TIMEOUT)) {
                    mVpnCliApiListener.onError(VpnError.VPN_AUTHENTICATION_TIMEOUT);
                } else if (StringUtils.contains(line, ERROR_NETWORK_ERROR)) {
                    mVpnCliApiListener.onError(VpnError.VPN_NETWORK_ERROR);
                } else if (StringUtils.contains(line, ERROR_GENERAL)) {
                    mVpnCliApiListener.onError(VpnError.GENERAL_ERROR);
                }
            }

            // Recorded for repeated and unmatched lines too.
            mLastLoggedLine = line;
        }
    }

    /**
     * Used in the parser's error log message.
     */
    @Override
    public String toString() {
        return "CliOutputParser{" +
                "mInputStream=" + mInputStream +
                ", mVpnCliApiListener=" + mVpnCliApiListener +
                ", mLastLoggedLine='" + mLastLoggedLine + '\'' +
                ", mCliProcessListener=" + mCliProcessListener +
                '}';
    }
}
