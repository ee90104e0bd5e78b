/*
 * Listens for Disconnect messages and ends the associated session when one arrives. filter limits
 * delivery to the Disconnect message type. onMessage takes the cause from the message, first
 * broadcasts a ClientDisconnect carrying that reason to the session, and then shuts the session
 * down with the same reason.
 */
package net.dalnovan.commons.session;

import net.dalnovan.commons.xml.BasicMessageFilter;
import net.dalnovan.commons.xml.MessageFilter;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.message.Disconnect;
import net.dalnovan.commons.xml.message.client.ClientDisconnect;

/**
 * This listener listens for an incoming disconnect message and
 * alerts the client that it has been disconnected.
 */
public class DisconnectListener implements XmlMessageEventListener
{

    /** The session that this disconnect listener is associated with. */
    private EPSWSession mSession;


    /**
     * Creates the disconnect listener with the associated session.
     *
     * @param session the session associated with this disconnect listener
     */
    DisconnectListener(EPSWSession session)
    {
        mSession = session;
    }


    /**
     * Specifies the filter that determines which messages this listener accepts.
     *
     * @return the filter instance
     */
    @Override
    public MessageFilter filter()
    {
        // A new filter is built on every call, accepting only the Disconnect type.
        return new BasicMessageFilter().addMessageType(MessageType.Disconnect);
    }


    /**
     * Handles the receipt of the disconnect message and alerts the client
     * that it has been disconnected from the session.
     *
     * @param message  the received message
     */
    @Override
    public void onMessage(XmlEventMessage message)
    {
        // With no session attached, the message is ignored.
        if (mSession != null)
        {
            Disconnect disconnect = (Disconnect) message.getMessage();
            String reason = "";
            // A message without a payload still disconnects, with an empty reason.
            if (disconnect != null)
            {
                reason = disconnect.getCause();
            }
            // Clients are told about the disconnect before disconnectShutdown tears the session
            // down, so they receive the notice while it is still live.
            mSession.broadcastMessage(new ClientDisconnect(reason));
            mSession.disconnectShutdown(reason);
        }
    }

    @Override
    public void shutdown(String reason)
    {
    }
}
