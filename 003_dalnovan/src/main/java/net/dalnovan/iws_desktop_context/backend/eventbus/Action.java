/*
 * Tags each request queued to the event worker so run() can switch on getType() and cast to the
 * matching class.
 */
package net.dalnovan.iws_desktop_context.backend.eventbus;

interface Action {
    enum Type {
        ACTION_ADD_LISTENER,
        ACTION_REMOVE_LISTENER,
        ACTION_OFFER_EVENT,
        ACTION_REMOVE_ALL_LISTENERS
    }

    Type getType();
}
