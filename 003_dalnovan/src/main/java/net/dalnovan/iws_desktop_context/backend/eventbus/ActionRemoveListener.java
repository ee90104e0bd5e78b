/*
 * Queued request that asks the worker thread to unregister a listener from each type its
 * getNotifyTypes returns.
 */
package net.dalnovan.iws_desktop_context.backend.eventbus;

class ActionRemoveListener implements Action {

    private EventListener mListener;

    public ActionRemoveListener(EventListener listener) {
        mListener = listener;
    }

    public EventListener getListener() {
        return mListener;
    }

    @Override
    public Type getType() {
        return Type.ACTION_REMOVE_LISTENER;
    }
}
