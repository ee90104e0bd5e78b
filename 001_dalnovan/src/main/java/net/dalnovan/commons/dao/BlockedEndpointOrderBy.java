package net.dalnovan.commons.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort builder over blocked_endpoint columns, where each call appends, so repeating a method adds
 * a duplicate criterion.
 */
public class BlockedEndpointOrderBy implements BaseOrderBy {
    private List<OrderCriteria> mCriteria;

    public BlockedEndpointOrderBy() {
        mCriteria = new ArrayList<>();
    }

    @Override
    public List<OrderCriteria> getCriteria() {
        // Returns the live list, so changes by the caller alter this builder.
        return mCriteria;
    }

    /**
     * Add order for endpoint name
     * @param order to order by
     */
    public BlockedEndpointOrderBy orderByEndpointName(OrderBy order) {
        OrderCriteria criteria = new OrderCriteria();
        criteria.setOrder(order).setColumn("blocked_endpoint.endpoint_name");
        mCriteria.add(criteria);
        return this;
    }

    /**
     * Add order for agency name
     * @param order to order by
     */
    public BlockedEndpointOrderBy orderByAgencyName(OrderBy order) {
        OrderCriteria criteria = new OrderCriteria();
        criteria.setOrder(order).setColumn("blocked_endpoint.agency");
        mCriteria.add(criteria);
        return this;
    }
}
