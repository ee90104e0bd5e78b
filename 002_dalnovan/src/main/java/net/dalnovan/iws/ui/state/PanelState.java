/*
 * Constructs the SystemTrayController once and holds it in a final field for as long as this
 * object exists.
 */
package net.dalnovan.iws.ui.state;

import net.dalnovan.iws.ui.events.SystemTrayController;

/**
 * Holds the system tray panel for the lifetime of the AppController. The tray controller
 * registers itself for events when the tray could be created.
 */
public final class PanelState {

    private final SystemTrayController systemTrayController;

    public PanelState() {
        systemTrayController = new SystemTrayController();
    }
}
