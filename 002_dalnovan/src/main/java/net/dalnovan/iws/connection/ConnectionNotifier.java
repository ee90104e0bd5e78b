package net.dalnovan.iws.connection;

import net.dalnovan.eii.client.event.WebSocketEvent;
import net.dalnovan.eii.client.ws.StompState;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.FxUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Notifies the end user of a connection failure by posting connection state events.
 */
public class ConnectionNotifier {
    /**
     * Package-private so that DisconnectTask logs through the same logger.
     */
    static final Logger logger = LogManager.getLogger(ConnectionNotifier.class);
    private final EventBus eventBus;
    private final ApplicationContext client;
    /**
     * Shared with each DisconnectTask. All flag reads and writes go through its lock.
     */
    private final Guarded<ConnectionFlags> stateHolder = new Guarded<>(new ConnectionFlags());
    private Thread disconnectThread;

    // Class state
    private StompState lastState = StompState.OPENED;

    public ConnectionNotifier(ApplicationContext client, EventBus eventBus) {
        this.client = client;
        this.eventBus = eventBus;

        this.client.register(this);
    }

    @Subscribe
    public void onWebSocketEvent(final WebSocketEvent event) {
        // The flag checks and updates below run under the Guarded lock.
        FxUtils.runLater(() -> stateHolder.withValue(flags -> {
            final var state = event.getStompEvent().getStompState();

            // Transition check.
            if(state == StompState.CLOSED || state == StompState.ERROR) {
                // If services are actively running and this happens, we should notify the user.
                if(client.isServicesRunning()) {
                    // Make sure we're not bouncing a connection. Start only if we at least say the server is connected.
                    if(lastState == StompState.OPENED) {
                        // If this has not been scheduled yet, do it.
                        if(!flags.isScheduled()) {
                            logger.debug("Scheduling disconnect message");
                            final var dt = new DisconnectTask(eventBus, stateHolder);
                            disconnectThread = new Thread(dt, "DisconnectedNotificationThread");
                            disconnectThread.start();
                            flags.setScheduled(true);
                        }
                    }
                } else {
                    // When services are not running, a close is handled like a connect: any
                    // pending notice is cancelled and the flags are reset.
                    handleConnected(flags);
                }
            } else {
                handleConnected(flags);
            }

            // Update switch state.
            lastState = state;
        }));
    }

    /**
     * Runs with the Guarded lock held. Clearing scheduled also covers a task that has already
     * woken and is waiting for the lock, since it will then post nothing.
     */
    private void handleConnected(ConnectionFlags flags) {
        // We have reconnected before the 20 second window presumably. Interrupt the scheduled thread.
        if(disconnectThread != null) {
            logger.debug("Clearing scheduled disconnect message");
            disconnectThread.interrupt();
            disconnectThread = null;
        }

        // Notify of connected state if we were previously disconnected.
        if(flags.isDisconnected()) {
            logger.debug("Show connected message");
            // CONNECTED is posted only after a DISCONNECTED has been posted.
            eventBus.post(new ConnectionStateEvent(ConnectionState.CONNECTED));
        }

        // Reset the flags.
        flags.setScheduled(false);
        flags.setDisconnected(false);
    }
}
