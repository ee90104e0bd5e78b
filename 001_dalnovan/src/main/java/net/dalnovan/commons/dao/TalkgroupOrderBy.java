/*
 * Builds the sort criteria for talkgroup queries. It can sort only by talkgroup.talkgroup_name,
 * and each call adds another entry to the list that getCriteria returns.
 */
package net.dalnovan.commons.dao;

import java.util.ArrayList;
import java.util.List;

public class TalkgroupOrderBy implements BaseOrderBy {
    private List<OrderCriteria> mCriteria;

    public TalkgroupOrderBy() {
        mCriteria = new ArrayList<>();
    }

    @Override
    public List<OrderCriteria> getCriteria() {
        return mCriteria;
    }

    /**
     * Add order for talkgroup name
     * @param order to order by
     */
    public TalkgroupOrderBy orderByTalkgroupName(OrderBy order) {
        OrderCriteria criteria = new OrderCriteria();
        criteria.setOrder(order).setColumn("talkgroup.talkgroup_name");
        mCriteria.add(criteria);
        return this;
    }
}
