/*
 * Bridges a session's XML message stream to MCPTT listeners. The constructor registers the
 * instance with the session, and filter admits only MCPTTAudioTx messages. onMessage casts each
 * such message and passes it to every live registered listener. Responses go the other way, handed
 * straight to the session's sendMessage.
 */
package net.dalnovan.commons.mcptt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.EPSWSession;
import net.dalnovan.commons.xml.BasicMessageFilter;
import net.dalnovan.commons.xml.MessageFilter;
import net.dalnovan.commons.xml.MessageType;
import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.XmlMessageEventListener;
import net.dalnovan.commons.xml.message.McpttAudioTx;
import net.dalnovan.commons.xml.message.McpttAudioTxResponse;

public class McpttManagerImpl implements McpttManager, XmlMessageEventListener {
    /**
     * Weak references, so registering here does not keep a listener reachable; cleared entries are
     * removed only when a message is dispatched.
     */
    private final List<WeakReference<McpttListener>> mListeners;
    private final EPSWSession mSession;

    public McpttManagerImpl(final EPSWSession session) {
        mListeners = new ArrayList<>();
        mSession = session;
        session.registerListener(this);
    }

    @Override
    public synchronized void addListener(final McpttListener listener) {
        mListeners.add(new WeakReference<>(listener));
    }

    @Override
    public void sendMcpttAudioTxResponse(final McpttAudioTxResponse response) throws ServiceException {
        mSession.sendMessage(response);
    }

    @Override
    public MessageFilter filter() {
        return new BasicMessageFilter()
                .addMessageType(MessageType.MCPTTAudioTx);
    }

    @Override
    public void onMessage(final XmlEventMessage message) {
        // A null message or payload is ignored silently, and any type other than MCPTTAudioTx
        // falls to the default branch and is dropped.
        if (message != null && message.getMessage() != null && mSession != null) {
            final MessageType messageType = message.getMessage().getMessageType();
            switch (messageType) {
                case MCPTTAudioTx:
                    handleMcpttAudioTx((McpttAudioTx) message.getMessage());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void shutdown(final String reason) {
    }

    /**
     * Synchronized with addListener on the same monitor, so another thread cannot change the list
     * mid-iteration. Listeners are called in registration order, and a cleared reference is
     * removed through the iterator instead of being called.
     */
    private synchronized void handleMcpttAudioTx(final McpttAudioTx mcpttAudioTx) {
        final Iterator<WeakReference<McpttListener>> i = mListeners.iterator();
        while (i.hasNext()) {
            final McpttListener listener = i.next().get();
            if (listener == null) {
                i.remove();
            } else {
                listener.onMcpttAudioTx(mcpttAudioTx);
            }
        }
    }
}
