package net.dalnovan.commons.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort builder over talkgroup_endpoint columns, where criteria accumulate in call order,
 * duplicates included.
 */
public class TalkgroupEndpointOrderBy implements BaseOrderBy {
    private List<OrderCriteria> mCriteria;

    public TalkgroupEndpointOrderBy() {
        mCriteria = new ArrayList<>();
    }

    @Override
    public List<OrderCriteria> getCriteria() {
        // Returns the live list, so caller edits change this builder's criteria.
        return mCriteria;
    }

    /**
     * Add order for endpoint name
     * @param order to order by
     */
    public TalkgroupEndpointOrderBy orderByEndpointName(OrderBy order) {
        OrderCriteria criteria = new OrderCriteria();
        criteria.setOrder(order).setColumn("talkgroup_endpoint.endpoint_name");
        mCriteria.add(criteria);
        return this;
    }

    /**
     * Add order for agency name
     * @param order to order by
     */
    public TalkgroupEndpointOrderBy orderByAgencyName(OrderBy order) {
        OrderCriteria criteria = new OrderCriteria();
        criteria.setOrder(order).setColumn("talkgroup_endpoint.agency");
        mCriteria.add(criteria);
        return this;
    }
}
