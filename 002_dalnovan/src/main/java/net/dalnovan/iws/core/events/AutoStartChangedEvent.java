/*
 * Thin wrapper: the flag is kept by BooleanStateEvent, and isEnabled simply returns isState under
 * an auto-start name.
 */
package net.dalnovan.iws.core.events;

import net.dalnovan.iws.events.BooleanStateEvent;

/**
 * Posted when auto start is switched on or off; carries the requested value.
 */
public class AutoStartChangedEvent extends BooleanStateEvent {

    public AutoStartChangedEvent(boolean enabled) {
        super(enabled);
    }

    public final boolean isEnabled() {
        return isState();
    }
}
