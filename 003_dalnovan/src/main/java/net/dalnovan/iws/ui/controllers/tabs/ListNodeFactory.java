/*
 * Source of a list's items and of the nodes that show them, matched by item id.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import java.io.IOException;
import java.util.List;

import net.dalnovan.iws.ui.components.reorderablelist.DisposableNode;

interface ListNodeFactory<T> {
    List<ListNodeItem<T>> get();
    DisposableNode create(ListNodeItem<T> item) throws IOException;
}
