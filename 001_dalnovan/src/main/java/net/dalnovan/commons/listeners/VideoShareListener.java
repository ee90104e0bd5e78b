package net.dalnovan.commons.listeners;

import net.dalnovan.commons.xml.message.UserMessage;

/**
 * The interface Video share listener.
 *
 */
public interface VideoShareListener {
    /**
     * The stream endpoint arrives as a plain String.
     */
    void onStreamReady(String endpoint);
    void onError(UserMessage userMessage);
}
