/*
 * Queued request that asks the worker thread to register a listener under each of its notify
 * types; addEventListener builds it.
 */
package net.dalnovan.iws_desktop_context.backend.eventbus;

class ActionAddListener implements Action {

    private EventListener mListener;

    public ActionAddListener(EventListener listener) {
        mListener = listener;
    }

    public EventListener getListener() {
        return mListener;
    }

    @Override
    public Type getType() {
        return Type.ACTION_ADD_LISTENER;
    }
}
