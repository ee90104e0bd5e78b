/*
 * Queued request that asks the worker thread to dispatch one event to its registered listeners; a
 * null event is skipped when it is taken from the queue.
 */
package net.dalnovan.iws_desktop_context.backend.eventbus;

import net.dalnovan.iws_desktop_context.backend.event.Event;

class ActionOfferEvent implements Action {

    private Event mEvent;

    public ActionOfferEvent(Event event) {
        mEvent = event;
    }

    public Event getEvent() {
        return mEvent;
    }

    @Override
    public Type getType() {
        return Type.ACTION_OFFER_EVENT;
    }
}
