/*
 * Event carrying the children of the selector identified by a uuid, for a given leaf type,
 * together with any error; the uuid tells which node the children belong to.
 */
package net.dalnovan.eii.client.event.selector;

import java.util.List;

import net.dalnovan.eii.client.data.SelectorItem;
import net.dalnovan.eii.client.data.SelectorType;
import net.dalnovan.eii.client.event.ErrorEvent;

public class GetSelectorChildrenEvent extends ErrorEvent {
    private final List<SelectorItem> mChildren;
    private final String mUuid;
    private final SelectorType mLeafType;

    /**
     * Parameter order is uuid, leaf type, children, error; the children list is kept by reference.
     */
    public GetSelectorChildrenEvent(String uuid, SelectorType leafType, List<SelectorItem> children,
            net.dalnovan.eii.client.http.Error error) {
        super(error);
        mUuid = uuid;
        mChildren = children;
        mLeafType = leafType;
    }

    public List<SelectorItem> getChildren() {
        return mChildren;
    }

    public String getUuid() {
        return mUuid;
    }

    public SelectorType getLeafType() {
        return mLeafType;
    }
}
