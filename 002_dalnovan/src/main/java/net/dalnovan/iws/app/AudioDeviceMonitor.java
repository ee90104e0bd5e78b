package net.dalnovan.iws.app;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is a singleton class that will check for changes to audio devices.
 * Changes will be broadcast to registered listeners.
 *
 * Use addListener() to receive change notifications.
 */
public final class AudioDeviceMonitor {
    static final Logger LOGGER = LogManager.getLogger(AudioDeviceMonitor.class);

    private final AudioDeviceChecker checker;
    private static AudioDeviceMonitor instance;

    /**
     * Creating the monitor starts the polling thread at once, so the first getInstance() call
     * begins device checks.
     */
    private AudioDeviceMonitor() {
        checker = new AudioDeviceChecker();
        checker.start();
    }

    public static synchronized AudioDeviceMonitor getInstance() {
        if(instance == null) {
            instance = new AudioDeviceMonitor();
        }
        return instance;
    }

    /**
     * Clearing the instance means a later getInstance() builds a new monitor with a fresh thread
     * and no listeners.
     */
    public final synchronized void shutdown() {
        checker.stop();
        instance = null;
    }

    public final synchronized void addListener(SipCallManager listener) {
        checker.addListener(listener);
    }
}
