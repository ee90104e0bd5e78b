/*
 * Creates a TransmitSoundHandler for the given application context and holds it in a final field,
 * tying its lifetime to this object.
 */
package net.dalnovan.iws.ui.state;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.events.TransmitSoundHandler;

/**
 * Keeps the transmit sound handler alive, which plays the proceed tone when transmitting starts.
 */
public final class UpdateState {

    private final TransmitSoundHandler transmitSoundHandler;

    public UpdateState(ApplicationContext client) {
        transmitSoundHandler = new TransmitSoundHandler(client);
    }
}
