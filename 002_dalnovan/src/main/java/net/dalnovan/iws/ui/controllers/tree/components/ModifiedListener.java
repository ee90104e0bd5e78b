/*
 * Callback that a tree cell fires after each item update.
 */
package net.dalnovan.iws.ui.controllers.tree.components;

public interface ModifiedListener {

    void onModified();

}
