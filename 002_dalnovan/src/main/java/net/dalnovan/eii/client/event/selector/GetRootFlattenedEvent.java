/*
 * Event carrying a flattened list of top-level selector nodes, with the leaf type they were
 * fetched for, or the error if the fetch failed.
 */
package net.dalnovan.eii.client.event.selector;

import java.util.List;

import net.dalnovan.eii.client.data.SelectorItem;
import net.dalnovan.eii.client.data.SelectorType;
import net.dalnovan.eii.client.event.ErrorEvent;

public class GetRootFlattenedEvent extends ErrorEvent {
    private final List<SelectorItem> mTopNodes;
    private final SelectorType mLeafType;

    /**
     * Argument order is leaf type, nodes, error, unlike the search events, which take the error
     * first.
     */
    public GetRootFlattenedEvent(SelectorType leafType, List<SelectorItem> topNodes,
            net.dalnovan.eii.client.http.Error error) {
        super(error);
        mTopNodes = topNodes;
        mLeafType = leafType;
    }

    public List<SelectorItem> getTopNodes() {
        return mTopNodes;
    }

    public SelectorType getLeafType() {
        return mLeafType;
    }
}
