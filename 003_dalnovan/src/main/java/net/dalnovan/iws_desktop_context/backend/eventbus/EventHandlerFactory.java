/*
 * Gives callers an EventHandler without exposing EventHandlerImpl; each call returns a new
 * instance that has not been started.
 */
package net.dalnovan.iws_desktop_context.backend.eventbus;

public final class EventHandlerFactory {

    private EventHandlerFactory() {
    }

    //-----------------------------------------------------------------------------------
    public static EventHandler create() {
        return new EventHandlerImpl();
    }

}
