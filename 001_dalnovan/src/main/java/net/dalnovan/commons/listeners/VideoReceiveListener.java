package net.dalnovan.commons.listeners;

/**
 * The interface Video receive listener.
 *
 */
public interface VideoReceiveListener {
    /**
     * Overloaded with the no-argument onVideoStart below; implementers must provide both.
     */
    void onVideoStart(String streamUrl);
    void onVideoStop();
    void onVideoStart();
}
