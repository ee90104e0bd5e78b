/*
 * Joins an ApiSocket to listener notification. connect subscribes to the socket's message handler
 * and runs the socket on its own thread. update forwards every observed message to the QueManager,
 * and sendMessage hands writes to a single-thread executor so that callers never block. disconnect
 * reverses all of this: it stops the socket and thread, shuts down the queue and handler, and
 * stops the executor.
 */
package net.dalnovan.commons.service;

import java.util.Date;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.dalnovan.commons.http.HttpJson;
import net.dalnovan.commons.http.TimClientImpl;
import net.dalnovan.commons.http.TimUrl;
import net.dalnovan.commons.http.TimUrlImpl;
import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.message.Message;

class ApiConnectionImpl implements ApiConnection {
	private ApiSocket mApiSocket;
	private Thread mRunnerThread;
	private QueManagement mQueManagement = new QueManager();
	private TimConnection mTimConnection;
	private TimUrl mTimUrl;
	private MessageHandler mHandler;
	private ConnectionInfo mInfo;
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	/**
	 * When info is null no TimUrl is built, and getTimConnection then fails with a
	 * ServiceException because mInfo is dereferenced inside its try.
	 */
	protected ApiConnectionImpl(MessageHandler handler, ConnectionInfo info) {
		mInfo = info;
		mHandler = handler;
		if (mInfo != null) {
            mTimUrl = new TimUrlImpl(mInfo.getTimUrl());
        }
	}

    /**
     * Starts the reader thread for the socket connection.
     *
     * @param apiSocket The connected socket
     * @throws ServiceException thrown for connection problems
     */
    public void connect(ApiSocket apiSocket) throws ServiceException {
        mApiSocket = apiSocket;
        // mApiSocket is assigned before this check, so a rejected socket still replaces the
        // previous one.
        if(mApiSocket == null || !mApiSocket.isRunning()){
            throw new ServiceException("You must have a valid ApiSocket");
        }
        ((Observable) mApiSocket.getMessageHandler()).addObserver(this);
        try {
            // Refuses to start a second reader while the previous thread is alive, so
            // cleanupRunningThread must run first; this ServiceException is caught below and
            // wrapped again.
            if (mRunnerThread != null && mRunnerThread.isAlive()) {
                throw new ServiceException("Runner thread has not been cleaned up while trying to connect again!");
            }

            // The socket's own run loop becomes the reader thread, and its name carries the
            // current time in milliseconds.
            mRunnerThread = new Thread(mApiSocket, "ClientSocketThread" + new Date().getTime());
            mRunnerThread.start();
        } catch (Exception e) {
            throw new ServiceException("Unable to establish a connection ", e);
        }
    }

	/**
	 * Stops the socket, interrupts the reader thread and clears both references, then sleeps 300
	 * ms to give the reader time to exit; exceptions from the interrupt and the sleep are
	 * swallowed.
	 */
	public void cleanupRunningThread() {

		if (mApiSocket != null) {
			mApiSocket.stop();
			mApiSocket = null;
		}
		try {
			if (mRunnerThread != null) {
				mRunnerThread.interrupt();
				mRunnerThread = null;
			}
		} catch (Exception e) {}
        try {
            Thread.sleep(300);
        } catch (InterruptedException ignore) {}
	}
	
	/**
	 * The order is socket and thread first so that reading ends, then the queue is shut down with
	 * the reason, then the handler is stopped, and finally shutdownNow discards any pending sends.
	 */
	public void disconnect(String reason) {
		cleanupRunningThread();
		if (mQueManagement != null) {
            mQueManagement.shutdown(reason);
        }
		if (mHandler != null) {
            mHandler.stop();
        }
		mExecutor.shutdownNow();
		checkStopThread(mRunnerThread);
	}

	/**
	 * Runs on the single executor thread, so messages go out in submission order; if the socket
	 * has been cleared by then, the message is dropped without notice.
	 */
	public void sendMessage(final String message) {
        mExecutor.submit(new Runnable() {
            public void run() {
                if (mApiSocket != null) {
                    mApiSocket.sendMessage(message);
                }
            }
         });
	}

	public void register(XmlMessageEventListener listener) {
		mQueManagement.register(listener);

	}

    public boolean removeListener(XmlMessageEventListener listener) {
       return mQueManagement.removeListener(listener);
    }

	// Callback from the observed message handler
	@Override
	public void update(Observable observable, Object data) {
        // A bare Message is wrapped in an XmlEventMessage with an empty string, and any other
        // payload is cast to XmlEventMessage, so other types throw ClassCastException.
        if (data instanceof Message) {
            mQueManagement.notifyListeners(new XmlEventMessage((Message) data,""));
        } else {
            mQueManagement.notifyListeners((XmlEventMessage) data);
        }
	}

	@Override
    public TimConnection getTimConnection() throws ServiceException {
		try {
			HttpJson httpJson = new TimClientImpl(mTimUrl, mInfo.getTimeout());
			mTimConnection = new ClientJsonImpl(httpJson);
			return mTimConnection;
		} catch (Exception er) {
			throw new ServiceException(er);
		}
	}

	private void checkStopThread(Thread thread) {
		try {
			if (thread != null && thread.isAlive()) {
                thread.interrupt();
            }
		} catch (Exception e) {
		}
	}
	
}
