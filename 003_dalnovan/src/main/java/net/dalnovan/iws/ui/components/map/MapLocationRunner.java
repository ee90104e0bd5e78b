package net.dalnovan.iws.ui.components.map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MapLocationRunner implements Runnable {

    private static final Logger LOGGER = LogManager.getLogger(MapLocationRunner.class);

    /**
     * 1000 ms × 60 × 10 = 600000 ms, i.e. ten minutes between requests.
     */
    private static final long WAIT_TIME = 1000 * 60 * 10;

    private final DefaultMapJavaScriptBridge mJavaScriptBridge;

    private Thread mLocationRunner;
    private boolean mRunning;

    /**
     * Create a MapLocationRunner.
     * <p>
     * Every 10 minutes, the current location will be requested from the MapJavaScriptBridge.
     *
     * @param javaScriptBridge The bridge used to get the location
     */
    public MapLocationRunner(DefaultMapJavaScriptBridge javaScriptBridge) {
        mJavaScriptBridge = javaScriptBridge;
    }

    /**
     * Start the Location Runner
     */
    public void start() {
        // Only the first call starts a thread. After stop() the thread reference is kept, so this
        // runner cannot be started again.
        if (mLocationRunner == null) {
            mLocationRunner = new Thread(this, "GeoLocationRunner");
            mRunning = true;
            mLocationRunner.start();
        }
    }

    /**
     * Stop the Location Runner
     */
    public void stop() {
        mRunning = false;
        if (mLocationRunner != null) {
            // Interrupting wakes the thread from its sleep, so it stops without waiting out the
            // ten minutes.
            mLocationRunner.interrupt();
        }
    }

    @Override
    public void run() {
        try {
            while (mRunning) {
                // The first request is made right away; the wait comes after each request.
                mJavaScriptBridge.getCurrentGeoLocation();
                Thread.sleep(WAIT_TIME);
            }
        } catch (InterruptedException ignored) {
            LOGGER.debug("GeoLocationRunner interrupted - stopping");
        }
    }
}
