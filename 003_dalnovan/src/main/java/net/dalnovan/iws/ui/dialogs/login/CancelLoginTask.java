/*
 * Cancels a login away from the calling thread. execute starts one worker thread that calls
 * cancelLogin and then closePasswordReset on the edge context. Only after both calls return does
 * it pass the listener's onCancelComplete to UiRunner.
 */
package net.dalnovan.iws.ui.dialogs.login;

import net.dalnovan.iws.application.UiRunner;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

public class CancelLoginTask implements Runnable
{
    private final EdgeContext mEdgeContext;
    private final CancelLoginListener mListener;
    private Thread mWorkerThread;

    /**
     * @brief Interface for notifying whoever's listening of "Cancel" login event.
     *
     */
    public interface CancelLoginListener
    {
        void onCancelComplete();
    }

    public CancelLoginTask(final EdgeContext edgeContext, final CancelLoginListener listener)
    {
        mEdgeContext = edgeContext;
        mListener = listener;
    }

    public void execute()
    {
        // Each instance runs at most once. mWorkerThread is never cleared, so a second execute
        // throws instead of starting another thread.
        if (mWorkerThread != null)
        {
            throw new RuntimeException("Cancel Login Task has already been executed. Must create a new instance to run again");
        }

        mWorkerThread = new Thread(this, "CancelLoginTask");
        mWorkerThread.start();
    }

    @Override
    public void run()
    {
        mEdgeContext.cancelLogin();
        mEdgeContext.closePasswordReset();

        UiRunner.run(mListener::onCancelComplete);
    }
}
