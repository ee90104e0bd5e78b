/*
 * Event carrying the root selector items fetched for a given leaf type, plus any error reported
 * through ErrorEvent.
 */
package net.dalnovan.eii.client.event.selector;

import java.util.List;

import net.dalnovan.eii.client.data.SelectorItem;
import net.dalnovan.eii.client.data.SelectorType;
import net.dalnovan.eii.client.event.ErrorEvent;

public class GetRootSelectorEvent extends ErrorEvent {
    private final List<SelectorItem> mRootSelector;
    private final SelectorType mLeafType;

    /**
     * Takes the error last; the list and leaf type are stored as given, and the list is not
     * copied.
     */
    public GetRootSelectorEvent(SelectorType leafType, List<SelectorItem> rootSelector,
            net.dalnovan.eii.client.http.Error error) {
        super(error);
        mRootSelector = rootSelector;
        mLeafType = leafType;
    }

    public List<SelectorItem> getRootSelector() {
        return mRootSelector;
    }

    public SelectorType getLeafType() {
        return mLeafType;
    }
}
