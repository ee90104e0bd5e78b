/*
 * Pairs a payload with the string id the incident list uses to match nodes across reloads.
 */
package net.dalnovan.iws.ui.controllers.tabs;

class ListNodeItem<T> {
    private String mId;
    private T mObject;

    public ListNodeItem(String id, T object) {
        mId = id;
        mObject = object;
    }

    public String getId () {
        return mId;
    }

    public T getItem () {
        return mObject;
    }
}
