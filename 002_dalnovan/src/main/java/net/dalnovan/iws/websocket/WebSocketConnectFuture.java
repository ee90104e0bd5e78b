/*
 * Tracks one WebSocket connect attempt as a future. The connection reports the outcome through the
 * open, failed and closing callbacks. Each callback sets the volatile state and counts down any
 * latch that a blocked get is waiting on. The get methods block only while the state is PENDING,
 * then map the final state to a result. OPEN returns the session, FAILED rethrows through the
 * superclass, and CANCELLED or CLOSING gives null.
 */
package net.dalnovan.iws.websocket;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.socket.WebSocketSession;

public class WebSocketConnectFuture extends CompletableFuture
{
    private final static Logger logger = LogManager.getLogger(WebSocketConnectFuture.class);
    private WebSocketSession session;
    /**
     * Holds a ConnectState constant. It is volatile so that writes from the callback thread are
     * seen by threads calling get or isDone.
     */
    private volatile int state;
    /**
     * Created by a waiting get, counted down by a callback or a successful cancel, and reset to
     * null once get stops waiting.
     */
    private volatile CountDownLatch latch;
    
    //--------------------------------------------------------------------------
    
    WebSocketConnectFuture(WebSocketConnection session)
    {
        logger.debug("Instance created.");
        this.session = session;
        this.state = ConnectState.PENDING;
    }
    
    //--------------------------------------------------------------------------

    final void onSocketOpened()
    {
        logger.debug("socket opened!");
        this.state = ConnectState.OPEN;
        super.complete(this.session);
        
        if(this.latch != null)
        {
            this.latch.countDown();
        }
    }
    
    //--------------------------------------------------------------------------

    final void onConnectFailed(Throwable t)
    {
        logger.debug("socket connect failed!");
        this.state = ConnectState.FAILED;
        super.completeExceptionally(t);
        
        if(this.latch != null)
        {
            this.latch.countDown();
        }
    }
    
    //--------------------------------------------------------------------------

    final void onSocketClosing()
    {
        logger.debug("socket closing");
        // Closing does not complete the superclass, so isDone and get must check this state
        // themselves.
        this.state = ConnectState.CLOSING;
        
        if(this.latch != null)
        {
            this.latch.countDown();
        }
    }

    //--------------------------------------------------------------------------
    
    @Override
    public boolean cancel(boolean mayInterruptIfRunning)
    {
        logger.debug("socket cancelled");
        boolean result = true;
        
        // Only a pending attempt is cancelled, and only when interrupting is allowed. The session
        // is closed before the state changes, so an IOException leaves the state PENDING and
        // returns false.
        if(this.state == ConnectState.PENDING && mayInterruptIfRunning == true)
        {
            try
            {
                this.session.close();
                logger.debug("socket cancelled");
                this.state = ConnectState.CANCELLED;
                super.cancel(mayInterruptIfRunning);
            }
            catch (IOException ex)
            {
                logger.debug("cancel failed?", ex);
                result = false;
            }
            
            if(this.latch != null)
            {
                this.latch.countDown();
            }
            
            return result;
        }
        
        // A second cancel, or one on a finished attempt, reports true only if an earlier cancel
        // succeeded.
        return this.state == ConnectState.CANCELLED;
    }

    //--------------------------------------------------------------------------
    
    public boolean isCancelled()
    {
        logger.debug("isCancelled was called");
        return this.state == ConnectState.CANCELLED ? true : false;
    }
    
    //--------------------------------------------------------------------------
    
    public boolean isDone()
    {
        logger.debug("isDone was called");
        return super.isDone() || this.state == ConnectState.CANCELLED || this.state == ConnectState.CLOSING ? true : false;
    }
    
    //--------------------------------------------------------------------------
    
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
    {
        logger.debug("get(t, u) was called");
        boolean timeoutElapsed = false;

        if(this.state == ConnectState.PENDING)
        {
            this.latch = new CountDownLatch(1);
            // Checked again after the latch is published, so no wait starts if a callback changed
            // the state after the first check.
            if(this.state == ConnectState.PENDING)
            {
                // await returns false when the timeout runs out before any countdown.
                timeoutElapsed = !this.latch.await(timeout, unit);
            }
        }

        this.latch = null;
        
        if(!timeoutElapsed && this.state == ConnectState.OPEN)
        {
            return this.session;
        }
        else
        {
            // With a zero wait, super.get throws a TimeoutException while the superclass is still
            // incomplete. After a failure it throws an ExecutionException wrapping the cause.
            // CANCELLED and CLOSING return null.
            return timeoutElapsed || this.state == ConnectState.FAILED ? super.get(0, unit) : null;
        }
    }

    //--------------------------------------------------------------------------
    
    public Object get() throws InterruptedException, ExecutionException
    {
        logger.debug("get() called");
        
        if(this.state == ConnectState.PENDING)
        {
            this.latch = new CountDownLatch(1);
            if(this.state == ConnectState.PENDING)
            {
                this.latch.await();
            }
        }

        this.latch = null;
        
        if(this.state == ConnectState.OPEN)
        {
            return this.session;
        }
        else
        {
            // For FAILED, super.get throws an ExecutionException wrapping the Throwable passed to
            // onConnectFailed.
            return this.state == ConnectState.FAILED ? super.get() : null;
        }
    }
}
