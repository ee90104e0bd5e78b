/*
 * Keeps the requested on/off value in BooleanStateEvent; isEnabled returns it through isState, and
 * nothing else is stored.
 */
package net.dalnovan.iws.core.events;

import net.dalnovan.iws.events.BooleanStateEvent;

/**
 * Posted when prevention of system sleep is switched on or off; carries the requested value.
 */
public class PreventSleepChangedEvent extends BooleanStateEvent {

    public PreventSleepChangedEvent(boolean enabled) {
        super(enabled);
    }

    public final boolean isEnabled() {
        return isState();
    }
}
