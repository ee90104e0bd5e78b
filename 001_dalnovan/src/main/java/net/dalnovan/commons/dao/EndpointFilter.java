/*
 * Collects column filters for endpoint queries in the order they are added. Each add method builds
 * one FilterCriteria naming an endpoints column, the search text, a match mode and a join
 * operator, then returns this for chaining. Non-text values are turned into strings and matched
 * with START.
 */
package net.dalnovan.commons.dao;

import java.util.ArrayList;
import java.util.List;

public class EndpointFilter {
    /**
     * getFilters hands out this same list rather than a copy, so later adds show up in it and
     * callers can change it.
     */
    private List<FilterCriteria> mCriteria;

    public EndpointFilter() {
        mCriteria = new ArrayList<>();
    }

    public List<FilterCriteria> getFilters() {
        return mCriteria;
    }

    /**
     * Duplicate calls add duplicate criteria; nothing is merged, and nothing checks for a null
     * search or matcher.
     */
    public EndpointFilter addAgencyFilter(String search, FilterMatcher matcher, Operator operator) {
        FilterCriteria criteria = new FilterCriteria();
        criteria.setColumn("endpoints.agency").setSearch(search).
                setFilterMatcher(matcher).setOperator(operator);
        mCriteria.add(criteria);
        return this;
    }

    public EndpointFilter addEndpointNameFilter(String search, FilterMatcher matcher, Operator operator) {
        FilterCriteria criteria = new FilterCriteria();
        criteria.setColumn("endpoints.endpoint_name").setSearch(search).
                setFilterMatcher(matcher).setOperator(operator);
        mCriteria.add(criteria);
        return this;
    }

    public EndpointFilter addGroupNameFilter(String search, FilterMatcher matcher, Operator operator) {
        FilterCriteria criteria = new FilterCriteria();
        criteria.setColumn("endpoints.group_name").setSearch(search).
                setFilterMatcher(matcher).setOperator(operator);
        mCriteria.add(criteria);
        return this;
    }

    /**
     * The int is turned into decimal text, so 12 becomes the search "12" matched with START, the
     * same as calling the String overload with "12".
     */
    public EndpointFilter addIconIndexFilter(int search, Operator operator) {
        FilterCriteria criteria = new FilterCriteria();
        criteria.setColumn("endpoints.iconIndex").setSearch(Integer.toString(search)).
                setFilterMatcher(FilterMatcher.START).setOperator(operator);
        mCriteria.add(criteria);
        return this;
    }

    public EndpointFilter addIconIndexFilter(String search, Operator operator) {
        FilterCriteria criteria = new FilterCriteria();
        criteria.setColumn("endpoints.iconIndex").setSearch(search).
                setFilterMatcher(FilterMatcher.START).setOperator(operator);
        mCriteria.add(criteria);
        return this;
    }

    /**
     * Boolean.toString gives "true" or "false" as the search text, matched with START against
     * endpoints.controllable.
     */
    public EndpointFilter addControllableFilter(boolean isControllable, Operator operator) {
        FilterCriteria criteria = new FilterCriteria();
        criteria.setColumn("endpoints.controllable").setSearch(Boolean.toString(isControllable)).
                setFilterMatcher(FilterMatcher.START).setOperator(operator);
        mCriteria.add(criteria);
        return this;
    }

    /**
     * Works like addControllableFilter, but on the endpoints.talkgroup_enabled column.
     */
    public EndpointFilter addTalkgroupCabableFilter(boolean isTalkgroupCapable, Operator operator) {
        FilterCriteria criteria = new FilterCriteria();
        criteria.setColumn("endpoints.talkgroup_enabled").setSearch(Boolean.toString(isTalkgroupCapable)).
                setFilterMatcher(FilterMatcher.START).setOperator(operator);
        mCriteria.add(criteria);
        return this;
    }
}
