/*
 * One node of the flattened selector tree: its own item, set when it is stored as a child, and its
 * child list, set when its own children are stored.
 */
package net.dalnovan.eii.client.store;

import java.util.List;

import net.dalnovan.eii.client.data.SelectorItem;

class SelectorDTO {

    private SelectorItem mSelectorItem;
    private List<SelectorItem> mChildren;

    public SelectorItem getSelectorItem() {
        return mSelectorItem;
    }

    public void setSelectorItem(SelectorItem selectorItem) {
        mSelectorItem = selectorItem;
    }

    public List<SelectorItem> getChildren() {
        return mChildren;
    }

    public void setChildren(List<SelectorItem> children) {
        mChildren = children;
    }
}
