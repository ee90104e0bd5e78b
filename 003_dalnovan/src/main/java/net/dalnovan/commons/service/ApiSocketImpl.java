/*
 * Owns one TCP connection to the XML gateway and turns its character stream into whole messages.
 * Callers configure it with info, handler and errorListener, then call init to connect and open a
 * UTF-8 reader and writer, then call run for the read loop. The loop hands each message ending in
 * </Message> to the handler, while sendMessage writes outbound text. Failures and disconnects
 * reach the error listener with a numeric code unless the session is stopping or stopped, and stop
 * ends the loop and closes everything.
 */
package net.dalnovan.commons.service;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import net.dalnovan.commons.SessionStatus;
import net.dalnovan.commons.session.EPSWSession;
import net.dalnovan.commons.util.InputOutput;
import net.dalnovan.commons.util.InputOutputImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ApiSocketImpl implements ApiSocket {

    private static final Log LOG = LogFactory.getLog(ApiSocketImpl.class);

    private ConnectionInfo mInfo;
    private MessageHandler mHandler;
    private ApiErrorListener mErrorListener;
    private boolean mRunning = false;

    private Socket mSocket;
    private PrintWriter mOut;
    private BufferedReader mIn;
    private InputOutput mInputOutput = new InputOutputImpl();

    private EPSWSession mSession;

    public ApiSocketImpl(final EPSWSession session) {
        mSession = session;
    }

    protected PrintWriter getPrintWriter() {
        return mOut;
    }

    @Override
    public void run() {
        int c;
        try {
            StringBuilder builder = new StringBuilder();
            // Each pass first writes a newline through isSocketWritable, so the peer receives a
            // bare line before every message is read. The loop ends once stop clears mRunning or
            // the writer reports an error.
            while (mRunning && isSocketWritable()) {
                // Read characters until a complete message has been received
                while ((c = mIn.read()) != -1) {
                    final char x = (char) c;
                    builder.append(x);
                    // Framing relies only on the closing tag: characters accumulate until the
                    // buffer ends with </Message>, so a message spanning many reads is still
                    // assembled whole.
                    if (builder.toString().endsWith("</Message>")) {
                        break;
                    }
                }
                // End of stream, whether mid-message or between messages, discards any partial
                // text and ends the loop with code 6.
                if (c == -1) {
                    setErrorListenerMessage("Stream to peer has been closed", null, 6);
                    return;
                }
                if (LOG.isTraceEnabled()) {
                    LOG.trace(String.format("<<< {{{%s}}}", builder.toString()));
                }
                if (builder.length() > 0) {
                    // A disconnect is reported with code 5 and stop is called, but the text still
                    // reaches the handler; the outer loop then exits because mRunning is now
                    // false.
                    if (builder.toString().contains("<Message><Disconnect>")) {
                        setErrorListenerMessage(builder.toString(), null, 5);
                        stop();
                    }
                    mHandler.onMessage(builder.toString());
                }
                builder = new StringBuilder();
            }
        } catch (final Exception exception) {
            checkTraceReportError(exception);
        }
    }

    /**
     * Reports only while mRunning is true, so an exception raised because stop already closed the
     * streams goes unreported. A reset is recognised by text in the exception's string form: one
     * containing Connection reset by peer gets code 6, and anything else gets code 7.
     */
    protected void checkTraceReportError(final Exception exception) {
        final ServiceException serviceException = new ServiceException(exception);
        final String exceptionString = serviceException.exceptionToString();
        if (mRunning) {
            if (exceptionString.contains("recvfrom failed: ECONNRESET")
                    || exceptionString.contains("Connection reset by peer")) {
                setErrorListenerMessage("Peer reset the connection", serviceException, 6);
            } else {
                setErrorListenerMessage("General Error occured", new ServiceException(exception), 7);
            }
        }
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public MessageHandler getMessageHandler() {
        return mHandler;
    }

    @Override
    public boolean sendMessage(String message) {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format(">>> {{{%s}}}", message));
        }
        boolean success = false;
        // checkError flushes and reports whether the writer has failed, so a broken connection
        // makes this return false without writing.
        if (isRunning() && mOut != null && !mOut.checkError()) {
            mOut.println(message);
            mOut.flush();
            success = true;
        }
        return success;
    }

    /**
     * Needs info set first: a null mInfo throws inside the try and is reported like any connect
     * failure, with code 1, then rethrown as ServiceException.
     */
    public ApiSocket init(ClientSocket clientSocket) throws ServiceException {
        try {
            mSocket = clientSocket.createSocket(mInfo.getRuntimeType());
            InetSocketAddress ia = new InetSocketAddress(mInfo.getXmlGatewayIp(), mInfo.getXmlGatewayPort());
            mSocket.connect(ia, mInfo.getTimeout());
            mSocket.setReuseAddress(true);
            if (mSocket.isConnected()) {
                mOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream(),
                        StandardCharsets.UTF_8)), true);
                mIn = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
                mRunning = true;
            } else {
                mRunning = false;
            }
        } catch (Exception e) {
            ServiceException serviceException = new ServiceException(e);
            setErrorListenerMessage("Client Socket was unable to be established!", serviceException, 1);
            mRunning = false;
            throw serviceException;
        }
        // Reached when connect returned yet the socket is not connected; this is reported and
        // thrown like an exception, so a returned instance is always running.
        if (mRunning == false) {
            ServiceException serviceException = new ServiceException("Client was unable to connect to the socket!");
            setErrorListenerMessage("Client was unable to connect to the socket!", serviceException, 1);
            throw serviceException;
        }
        return this;
    }

    @Override
    public void stop() {
        // Cleared before closing so the read loop and checkTraceReportError treat the resulting
        // read failure as a deliberate shutdown.
        mRunning = false;
        mInputOutput.close(mOut);
        mInputOutput.close(mIn);
        mInputOutput.close(mSocket);
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        return mInfo;
    }

    @Override
    public boolean isSocketWritable() {
        return sendMessage("\n");
    }

    @Override
    public InetAddress getLocalAddress() {
        InetAddress localAddress = null;
        if (mSocket != null) {
            localAddress = mSocket.getLocalAddress();
        }
        return localAddress;
    }

    public ApiSocketImpl info(final ConnectionInfo info) {
        this.mInfo = info;
        return this;
    }

    public ApiSocketImpl handler(final MessageHandler handler) {
        this.mHandler = handler;
        return this;
    }

    public ApiSocketImpl errorListener(final ApiErrorListener apiErrorListener) {
        this.mErrorListener = apiErrorListener;
        return this;
    }

    private void setErrorListenerMessage(final String message, final ServiceException exception, final int messageType) {
        // Errors are dropped when no listener is set or the session is stopping or stopped, so
        // socket errors caused by session shutdown are not surfaced.
        if (mErrorListener != null && !mSession.getSessionStatus().equals(SessionStatus.STOPPING)
                && !mSession.getSessionStatus().equals(SessionStatus.STOPPED)) {
            mErrorListener.onError(messageType, message, exception);
        }
    }
}
