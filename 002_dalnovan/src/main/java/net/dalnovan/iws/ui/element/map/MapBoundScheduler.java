/*
 * Debounces viewport changes. Each schedule call replaces the pending action and resets the
 * request time. One worker thread polls every 100 ms until no request has come for the delay, then
 * runs the latest action. The worker is cleared under the object's lock after the run, so the next
 * request starts a new thread.
 */
package net.dalnovan.iws.ui.element.map;

/**
 * Runs the most recently scheduled action once no new request has arrived
 * for the delay period.
 */
final class MapBoundScheduler {

    private final long delayMillis;
    private ViewportAction pendingAction;
    private volatile long lastRequestMillis;
    private Thread worker;

    // The delay is fixed at 500 ms; the argument is not used.
    public MapBoundScheduler(long delayMillis) {
        this.delayMillis = 500;
    }

    protected final void schedule(ViewportAction action) {
        synchronized (this) {
            this.pendingAction = action;
            lastRequestMillis = System.currentTimeMillis();
            if (worker == null) {
                worker = new Thread(
                        () -> {
                            // Requests at 0 ms and 300 ms make the action run at about 800 to 900
                            // ms: the last request, plus the delay, plus up to one poll.
                            while (lastRequestMillis > System.currentTimeMillis() - delayMillis) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    NetworkMapBridge.LOG.error("MapBoundScheduler thread interrupted unexpectedly");
                                }
                            }
                            synchronized (MapBoundScheduler.this) {
                                if (pendingAction != null) {
                                    pendingAction.doAction();
                                }
                                worker = null;
                            }
                        }
                );
                worker.start();
            }
        }
    }
}
