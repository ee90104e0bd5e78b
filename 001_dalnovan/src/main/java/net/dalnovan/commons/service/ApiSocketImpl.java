/*
 * Owns the TCP socket to the XML gateway. init connects using the configured address, port and
 * timeout and opens a UTF-8 reader and writer. run reads characters until the buffer ends with
 * </Message> and passes each message to the MessageHandler, while sendMessage writes a line. The
 * info, handler and errorListener setters must be called before init and run. Failures go to the
 * ApiErrorListener with an ApiErrorListener code, but only while the session is neither STOPPING
 * nor STOPPED. stop clears mRunning and closes the writer, reader and socket, which ends the read
 * loop.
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
import java.nio.charset.Charset;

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
    /**
     * Set to true only by a successful init, and set to false by stop or by a failed init; it
     * gates both the read loop and sendMessage.
     */
    private boolean mRunning = false;
    private Socket mSocket;
    private PrintWriter mOut;
    private BufferedReader mIn;
    private InputOutput mInputOutput = new InputOutputImpl();
    private EPSWSession mSession;

    public ApiSocketImpl(EPSWSession session) {
        mSession = session;
    }
	protected PrintWriter getPrintWriter(){
		return mOut ;
	}

    /**
     * Main run Method of the Runnable interface.
     */
    @Override
    public void run() {
        // c keeps the last value read after the inner loop ends, so the code can tell end of
        // stream (-1) apart from a completed message.
        int c = -1;
        StringBuilder sb = new StringBuilder();
        try {
            // Each outer pass first probes the connection by writing a newline; if the writer has
            // recorded an error or the socket is no longer running, the loop ends without any
            // error report.
            while (mRunning && isSocketWritable()) {

                // Reads one char at a time and blocks until data arrives; for example, once the
                // buffer holds <Message>...</Message> the inner loop breaks.
                while ((c = mIn.read()) != -1) {

                    char ch = (char) c;
                    sb.append(ch);
                    // Breaking right at the closing tag leaves any bytes that follow unread, so
                    // they begin the next message.
                    if (sb.toString().endsWith("</Message>")) {
                        break;
                    }
                }
                // -1 means the peer closed the stream, and any partly read text is discarded.
                if (c == -1) {
                    setErrorListenerMessage("Stream to peer has been closed",null,ApiErrorListener.CONNECTION_RESET_BY_PEER);
                    break;
                }
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("<<< {{{%s}}}", sb.toString()));
                }
                if (sb.length() > 0) {

                    // A Disconnect message reports SERVER_DISCONNECT and stops the socket, yet it
                    // is still passed to the handler below; the outer loop then exits because
                    // mRunning is now false.
                    if (sb.toString().contains("<Message><Disconnect>")) {
                        setErrorListenerMessage(sb.toString(), null, ApiErrorListener.SERVER_DISCONNECT);
                        stop();
                    }
                    mHandler.onMessage(sb.toString());
                }
                sb = new StringBuilder();
            }
        } catch (Exception e) {
            // checkTraceReportError decides whether, and how, this failure is reported.
            checkTraceReportError(e );
        }
    }

    /**
     * Classifies a failure by searching the exception's string form for connection-reset text, and
     * anything else becomes SOCKET_STREAM_FAILURE. Nothing is reported once mRunning is false, so
     * failures that follow stop stay silent.
     */
    protected void checkTraceReportError(Exception e){
        ServiceException exception = new ServiceException(e);
        String trace = exception.exceptionToString();
        if(mRunning ){

            if(trace.contains("recvfrom failed: ECONNRESET") || trace.contains("Connection reset by peer")){
                setErrorListenerMessage("Peer reset the connection", exception ,ApiErrorListener.CONNECTION_RESET_BY_PEER);
            } else {
                setErrorListenerMessage("General Error occured", new ServiceException(e), ApiErrorListener.SOCKET_STREAM_FAILURE);
            }
        }
    }

    public boolean isRunning(){
		return mRunning;
	}

    public MessageHandler getMessageHandler() {
        return mHandler;
    }

    public boolean sendMessage(String message) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format(">>> {{{%s}}}", message));
        }
        boolean success = false;

        // Writes only while running and while the PrintWriter shows no earlier error; true means
        // the line was handed to the writer and flushed, not that it was delivered.
        if(isRunning() && mOut != null && !mOut.checkError()){
            mOut.println(message);
            mOut.flush();
            success = true;
        }
        return success;

    }

    /**
     * info must be set first, because mInfo supplies the runtime type for creating the socket, the
     * gateway IP and port, and the connect timeout.
     */
    public ApiSocket init(ClientSocket socket) throws ServiceException {

        try {
            mSocket = socket.createSocket(mInfo.getRuntimeType());
            InetSocketAddress ia = new InetSocketAddress(mInfo.getXmlGatewayIp(), mInfo.getXmlGatewayPort());
            mSocket.connect(ia, mInfo.getTimeout()); // Throws a connect
					// exception
            mSocket.setReuseAddress(true);
            if (mSocket.isConnected()) {

                mOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream(),Charset.forName("UTF-8"))), true);
                mIn = new BufferedReader(new InputStreamReader(mSocket.getInputStream(),Charset.forName("UTF-8")));
                mRunning = true;
            } else {
                mRunning = false;
            }
        } catch (Exception e) {
            // Any failure, including a connect timeout, is reported as UNRECOVERABLE and rethrown.
            ServiceException serviceException = new ServiceException(e);
            setErrorListenerMessage("Client Socket was unable to be established!",serviceException, ApiErrorListener.UNRECOVERABLE);
            mRunning = false;
            throw serviceException;
        }
        // Covers the case where connect returned but isConnected reported false.
        if (!mRunning) {
            ServiceException serviceException = new ServiceException("Client was unable to connect to the socket!");
            setErrorListenerMessage("Client was unable to connect to the socket!",serviceException, ApiErrorListener.UNRECOVERABLE);
            throw serviceException ;
        }
        return this;
    }

    /**
     * mRunning is cleared before the streams close, so checkTraceReportError stays silent for any
     * read failure that the close causes.
     */
    public void stop() {
        mRunning = false;
        mInputOutput.close(mOut);
        mInputOutput.close(mIn);
        mInputOutput.close(mSocket);

    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        return mInfo;
    }

    public boolean isSocketWritable() {
        // Probes by sending a bare newline to the peer, which returns false when the socket is not
        // running or the writer has recorded an error.
        return sendMessage("\n");
    }

    /**
     * Returns null until init has created the socket.
     */
    public InetAddress getLocalAddress(){
        InetAddress localAddress = null;
        if(mSocket != null){
            localAddress = mSocket.getLocalAddress();
        }
        return localAddress;
    }

    public ApiSocketImpl info(ConnectionInfo info) {
        mInfo = info;
        return this;
    }

    public ApiSocketImpl handler(MessageHandler handler) {
        mHandler = handler;
        return this;
    }

    public ApiSocketImpl errorListener(ApiErrorListener listener) {
        mErrorListener = listener;
        return this;
    }

    /**
     * Reports are dropped when no listener is set or when the session is stopping or stopped;
     * mSession must be non-null whenever a listener is set.
     */
    private void setErrorListenerMessage(String message, ServiceException exception ,int errorType) {
        if(mErrorListener != null) {
            if(!mSession.getSessionStatus().equals(SessionStatus.STOPPING) && !mSession.getSessionStatus().equals(SessionStatus.STOPPED)) {
                mErrorListener.onError(errorType, message, exception);
            }
        }
    }
}
