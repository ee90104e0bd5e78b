package net.dalnovan.iws_desktop_context.context.extra;

import net.dalnovan.commons.EPSession;
import net.dalnovan.commons.SessionStatus;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.LoginManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used for reconnecting at a later time without forcing the main thread to hold up
 *
 */
public class ReconnectThread implements Runnable {

    private static final Log LOGGER = LogFactory.getLog(ReconnectThread.class);
    private final EPSession mSession;

    private final EdgeContext mEdgeContext;

    private final long mWait;

    private final CompletionListener mListener;

    private final LoginManager mLoginManager;

    private final LoginComponents mLoginComponents;


    private Thread mThread;

    public ReconnectThread(EPSession session, EdgeContext edgeContext, LoginManager loginManager, LoginComponents loginComponents, long wait,
                           CompletionListener listener) {
        mSession = session;
        mLoginManager = loginManager;
        mEdgeContext = edgeContext;
        mWait = wait;
        mListener = listener;
        mLoginComponents = loginComponents;
    }

    /**
     * Only the first call starts a thread. After that thread ends, start does nothing, so each
     * reconnect attempt needs a new instance.
     */
    public void start() {
        if(mThread == null) {
            mThread = new Thread(this, "ReconnectThread");
            mThread.start();
        }
    }

    /**
     * Interrupting ends whichever sleep is running and skips the rest of the attempt. The
     * completion listener is still called.
     */
    public void stop() {
        if(mThread != null) {
            mThread.interrupt();
        }
    }

    @Override
    public void run() {
        try {
            // Waits mWait ms before touching the session.
            Thread.sleep(mWait);

            //first, shutdown this session
            if(mSession != null && mSession.getSessionStatus() != SessionStatus.STOPPED && mSession.getSessionStatus() != SessionStatus.STOPPING) {
                // Shutdown is skipped when the session is already stopping or stopped, so it is
                // never requested twice.
                mSession.shutdown();
                //give the library some time to clean up
                Thread.sleep(1000);
            }

            // The loop below polls every 100 ms for at most 60000 ms. After that, login goes ahead
            // even if the session never reached STOPPED.
            long startTime = System.currentTimeMillis();
            // wait up to 60 seconds for a clean shutdown. this is a back stop.
            while((mSession != null && mSession.getSessionStatus() != SessionStatus.STOPPED) && (System.currentTimeMillis() - startTime < 60000)) {
                Thread.sleep(100);
            }


            //now if we didn't sign out, sign back in
            if(!mEdgeContext.isLogout())  {
                // Skipped if the user logged out during the wait, so an explicit logout is not
                // undone.
                mLoginManager.asyncLogin(mLoginComponents, 1);
            }
        } catch (InterruptedException e) {
            //do nothing
        }
        //call the listener, if it is there
        if(mListener != null) {
            // Runs whether login was started, skipped or interrupted. Exceptions from the listener
            // are logged so the thread still ends normally.
            try {
                mListener.onComplete();
            } catch (Exception e) {
                LOGGER.error("Unable to call complete on reconnect", e);
            }
        }
    }

    public interface CompletionListener {

        /**
         * Called when the reconnect attempt has finished
         */
        public void onComplete();

    }
}
