/*
 * Builds a list of sort criteria for endpoint queries, each naming an endpoints column and a
 * direction. Calls chain, and the list keeps criteria in the order the calls were made.
 */
package net.dalnovan.commons.dao;

import java.util.ArrayList;
import java.util.List;

public class EndpointOrderBy implements BaseOrderBy{
    /**
     * getCriteria returns this list as it is, so callers see and can change the live list.
     */
    private List<OrderCriteria> mCriteria;

    public EndpointOrderBy() {
        mCriteria = new ArrayList<>();
    }

    @Override
    public List<OrderCriteria> getCriteria() {
        return mCriteria;
    }

    /**
     * Add order for endpoint name
     * @param order to order by
     */
    public EndpointOrderBy orderByEndpointName(OrderBy order) {
        OrderCriteria criteria = new OrderCriteria();
        criteria.setOrder(order).setColumn("endpoints.endpoint_name");
        mCriteria.add(criteria);
        return this;
    }

    /**
     * Add order for agency name
     * @param order to order by
     */
    public EndpointOrderBy orderByAgencyName(OrderBy order) {
        OrderCriteria criteria = new OrderCriteria();
        criteria.setOrder(order).setColumn("endpoints.agency");
        mCriteria.add(criteria);
        return this;
    }

    /**
     * Sorts on endpoints.talkgroup_enabled; calling it twice adds two entries for the same column.
     */
    public EndpointOrderBy orderByTalkgroupEnabled(OrderBy order) {
        OrderCriteria criteria = new OrderCriteria();
        criteria.setOrder(order).setColumn("endpoints.talkgroup_enabled");
        mCriteria.add(criteria);
        return this;
    }
}
