/*
 * Bridges a Spring STOMP session to the client's own listener types. Spring calls the overridden
 * hooks. A connect stores the session and reports OPENED, errors report ERROR, and each incoming
 * message frame is converted into the client's StompFrame and handed to the frame listener.
 * Connection and error outcomes also go, with the session id, to the StompCallback given at
 * construction. setSocketListener must be called before the session connects or fails, because
 * those hooks call the socket listener without a null check.
 */
package net.dalnovan.iws.websocket;

import java.util.ArrayList;

import net.dalnovan.eii.client.ws.FrameListener;
import net.dalnovan.eii.client.ws.StompEvent;
import net.dalnovan.eii.client.ws.StompListener;
import net.dalnovan.eii.client.ws.StompState;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.messaging.simp.stomp.StompCommand;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;

public class StompClientHandler extends StompSessionHandlerAdapter
{
	
    private final static Logger logger = LogManager.getLogger(StompClientHandler.class);

    private final StompCallback callback;
    /**
     * Set only by afterConnected; until then subscribeTopic does nothing.
     */
    private volatile StompSession session;
    /**
     * One listener for all subscriptions: each successful subscribeTopic replaces it, so frames
     * from every topic go to the latest listener.
     */
    private volatile FrameListener frameListener;
    private volatile StompListener socketListener;
    
    //--------------------------------------------------------------------------
    
    public StompClientHandler(StompConnection callback)
    {
        this.callback = callback;
    }
    
    //--------------------------------------------------------------------------

    public final void subscribeTopic(String address, FrameListener listener)
    {
        if(logger.isDebugEnabled())
        {
            logger.debug("Attempting to subscribe topic: " + address + " [" + (session != null) + "]");
        }
        
        if(session != null)
        {
            // Passing this handler makes Spring deliver the topic's frames to handleFrame.
            session.subscribe(address, this);
            this.frameListener = listener;
        }
    }

    //--------------------------------------------------------------------------

    public final void setSocketListener(StompListener listener)
    {
        this.socketListener = listener;
    }

    //--------------------------------------------------------------------------

    @Override
    public void afterConnected(StompSession stompSession, StompHeaders stompHeaders)
    {
        super.afterConnected(stompSession, stompHeaders);
        logger.debug("StompSession connected...{}", stompSession.getSessionId());
        // Stored before the listeners are notified, so a subscribeTopic call made from within
        // those notifications finds the session.
        this.session = stompSession;
        this.socketListener.onSocketEvent(new StompEvent(StompState.OPENED, null, null));
        this.callback.onSessionConnected(stompSession.getSessionId());
    }

    //--------------------------------------------------------------------------

    @Override
    public void handleException(StompSession stompSession, StompCommand command, StompHeaders headers, byte[] payload, Throwable exception)
    {
        super.handleException(stompSession, command, headers, payload, exception);
        logger.debug("StompSession exception...", exception);
        this.socketListener.onSocketEvent(new StompEvent(StompState.ERROR, "exception", new Exception(exception)));
        this.callback.onSessionError(stompSession.getSessionId());
    }

    //--------------------------------------------------------------------------

    @Override
    public void handleFrame(StompHeaders headers, Object payload)
    {
        super.handleFrame(headers, payload);
        // The adapter's default payload type is String, so the payload arrives already converted
        // to text.
        String msg = (String) payload;
        
        if(logger.isInfoEnabled())
        {
            logger.info("Received : " + msg);
        }

        if(this.frameListener != null)
        {
            ArrayList<Pair<String, String>> headerList = new ArrayList<>();
            // Each header name becomes one pair, with its value list turned into a string.
            headers.entrySet().stream().forEach((e) -> headerList.add(Pair.of(e.getKey(), e.getValue().toString())));
            net.dalnovan.eii.client.ws.StompFrame frame = new net.dalnovan.eii.client.ws.StompFrame(net.dalnovan.eii.client.ws.StompFrame.Type.MESSAGE, headerList, msg);
            this.frameListener.onFrame(frame);
        }
    }

    //--------------------------------------------------------------------------

    @Override
    public void handleTransportError(StompSession session, Throwable exception)
    {
        super.handleTransportError(session, exception);
        logger.debug("StompSession transport error...", exception);
        this.socketListener.onSocketEvent(new StompEvent(StompState.ERROR, "transport error", new Exception(exception)));
        // The id comes from the session passed in, which shadows the stored field.
        this.callback.onSessionError(session.getSessionId());
    }
    
    //--------------------------------------------------------------------------

    public final void notifyClosed()
    {
        // Unlike the Spring hooks, this checks for a missing socket listener, so it can be called
        // before setSocketListener.
        if(this.socketListener != null)
        {
            this.socketListener.onSocketEvent(new StompEvent(StompState.CLOSED, null, null));
        }
    }
}
