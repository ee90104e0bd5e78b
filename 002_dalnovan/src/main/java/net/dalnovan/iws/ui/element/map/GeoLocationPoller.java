/*
 * Runs a background thread that asks the map page for the current location through
 * MapBridge.requestGeoLocation, once at start and then every ten minutes. The thread runs until
 * stop clears the running flag and interrupts it.
 */
package net.dalnovan.iws.ui.element.map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class GeoLocationPoller implements Runnable
{
    private static final Logger log = LogManager.getLogger(GeoLocationPoller.class);
    private final MapBridge bridge;
    private Thread thread;
    private boolean running;

    GeoLocationPoller(MapBridge bridge)
    {
        this.bridge = bridge;
    }

    public final void start()
    {
        // Only the first call creates and starts a thread; stop does not clear the field, so later
        // calls to start do nothing.
        if (this.thread == null) {
            this.thread = new Thread(this, "GeoLocationRunner");
            this.running = true;
            this.thread.start();
        }
    }

    public final void stop()
    {
        this.running = false;
        if (this.thread != null) {
            this.thread.interrupt();
        }
    }

    @Override
    public void run()
    {
        try {
            // The request is sent before the first sleep, so a location is asked for as soon as
            // the thread starts. An interrupt during the sleep ends the loop through the catch
            // below.
            while (this.running) {
                this.bridge.requestGeoLocation();
                // request the current location every 10 minutes
                Thread.sleep(600_000L);
            }
        } catch (InterruptedException ie) {
            log.debug("GeoLocationRunner interrupted - stopping");
        }
    }
}
