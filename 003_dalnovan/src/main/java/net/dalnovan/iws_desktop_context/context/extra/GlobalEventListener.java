/*
 * Listens for XML event messages and only logs them: each non-null message goes to debug output,
 * and a shutdown notice is logged with its reason.
 */
package net.dalnovan.iws_desktop_context.context.extra;

import net.dalnovan.commons.xml.MessageFilter;
import net.dalnovan.commons.xml.XmlEventMessage;
import net.dalnovan.commons.xml.XmlMessageEventListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GlobalEventListener implements XmlMessageEventListener {

    private static final Log LOGGER = LogFactory.getLog(GlobalEventListener.class);

    public GlobalEventListener() {

    }

    @Override
    public void onMessage(XmlEventMessage message) {
        // Null messages are skipped, so nothing is logged for them.
        if(message != null) {
            LOGGER.debug(message);
        }

    }

    @Override
    public void shutdown(String reason) {
        LOGGER.debug("Shutting down " + reason);
    }


    @Override
    public MessageFilter filter() {
        return null;
    }
}
