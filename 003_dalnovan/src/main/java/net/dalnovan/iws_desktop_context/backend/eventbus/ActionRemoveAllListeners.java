/*
 * Queued request with no data that makes the worker drop every registration.
 */
package net.dalnovan.iws_desktop_context.backend.eventbus;

public class ActionRemoveAllListeners implements Action {

    @Override
    public Type getType() {
        return Type.ACTION_REMOVE_ALL_LISTENERS;
    }

}
