/*
 * Collects filter conditions on talkgroup columns, keeps them in the order they are added and
 * returns this from each add method. Name filters take a match mode chosen by the caller. Active
 * and type filters turn their value into text and use START.
 */
package net.dalnovan.commons.dao;

import java.util.ArrayList;
import java.util.List;

import net.dalnovan.commons.data.Incident;

public class TalkgroupFilter {
    /**
     * getFilters returns this live list, not a copy.
     */
    private List<FilterCriteria> mCriteria;

    public TalkgroupFilter() {
        mCriteria = new ArrayList<>();
    }

    public List<FilterCriteria> getFilters() {
        return mCriteria;
    }

    public TalkgroupFilter addNameFilter(String search, FilterMatcher matcher, Operator operator) {
        FilterCriteria criteria = new FilterCriteria();
        criteria.setColumn("talkgroup.talkgroup_name").setSearch(search).
                setFilterMatcher(matcher).setOperator(operator);
        mCriteria.add(criteria);
        return this;
    }

    public TalkgroupFilter addActiveFilter(boolean active, Operator operator) {
        FilterCriteria criteria = new FilterCriteria();
        criteria.setColumn("talkgroup.talkgroup_active").setSearch(Boolean.toString(active)).
                setFilterMatcher(FilterMatcher.START).setOperator(operator);
        mCriteria.add(criteria);
        return this;
    }

    /**
     * The search text is type.toString(), so a null type throws a NullPointerException here.
     */
    public TalkgroupFilter addTypeFilter(Incident.Type type, Operator operator) {
        FilterCriteria criteria = new FilterCriteria();
        criteria.setColumn("talkgroup.type").setSearch(type.toString()).
                setFilterMatcher(FilterMatcher.START).setOperator(operator);
        mCriteria.add(criteria);
        return this;
    }
}
