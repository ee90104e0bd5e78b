/*
 * Contract for list sources: loadItems gives keyed items, and createNode builds each item's
 * disposable row.
 */
package net.dalnovan.iws.ui.controllers.tabs;

import java.io.IOException;
import java.util.List;

import net.dalnovan.iws.ui.components.reorderablelist.DisposableNode;

interface NodeFactory<T> {
    List<KeyedItem<T>> loadItems();

    DisposableNode createNode(KeyedItem<T> item) throws IOException;
}
