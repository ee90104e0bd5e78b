/*
 * Callback the incident list invokes on any mouse press inside it.
 */
package net.dalnovan.iws.ui.controllers.tabs;

public interface ListClickedListener {
    void onClicked();
}
