package net.dalnovan.commons.service;

import java.net.InetAddress;

/**
 * The interface Api socket.
 *
 */
public interface ApiSocket extends Runnable {

    /**
     * Gets message handler.
     *
     * @return the message handler
     */
    MessageHandler getMessageHandler();

    /**
     * Send message.
     *
     * @param message the message
     * @return the boolean
     */
    boolean sendMessage(String message);

    /**
     * Stop.
     */
    void stop();

    /**
     * Gets connection info.
     *
     * @return the connection info
     */
    ConnectionInfo getConnectionInfo();

    /**
     * Is running.
     *
     * @return the boolean
     */
    boolean isRunning();

    /**
     * Is socket writable.
     *
     * @return the boolean
     */
    boolean isSocketWritable();

    /**
     * Gets local address.
     *
     * @return the local address
     */
    InetAddress getLocalAddress();

}
