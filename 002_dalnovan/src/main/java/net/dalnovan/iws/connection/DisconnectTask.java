package net.dalnovan.iws.connection;

import org.greenrobot.eventbus.EventBus;

/**
 * Sleeps 20 seconds, then posts DISCONNECTED unless the notifier has cleared the scheduled flag in
 * the meantime.
 */
final class DisconnectTask implements Runnable {
    // Thread global stuff
    private final EventBus eventBus;
    private final Guarded<ConnectionFlags> stateHolder;

    DisconnectTask(final EventBus eventBus, final Guarded<ConnectionFlags> stateHolder) {
        this.eventBus = eventBus;
        this.stateHolder = stateHolder;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(20_000L);
            stateHolder.withValue(flags -> {
                // If the connection has regained itself, the thread interrupt should come through prior to this code.
                // If we are still scheduled, the connection must have died.
                if(flags.isScheduled()) {
                    ConnectionNotifier.logger.debug("Sending scheduled disconnect message");

                    // Clearing scheduled lets a later OPENED to CLOSED transition schedule a new
                    // task. Setting disconnected makes the next connect post CONNECTED.
                    flags.setScheduled(false);
                    flags.setDisconnected(true);

                    eventBus.post(new ConnectionStateEvent(ConnectionState.DISCONNECTED));
                }
            });
        } catch (InterruptedException e) {
            // An interrupt means a reconnect was handled first, so nothing is posted.
            ConnectionNotifier.logger.debug("Scheduled disconnect message has been interrupted");
        }
    }
}
