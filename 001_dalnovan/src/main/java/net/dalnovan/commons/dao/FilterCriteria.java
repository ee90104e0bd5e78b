/*
 * Holds one filter condition: the column to test, the search text, the match mode, and the
 * operator that joins it to other conditions. Each setter returns this, so the filter builders can
 * fill in a criterion in a single chained statement.
 */
package net.dalnovan.commons.dao;

public class FilterCriteria {
    private FilterMatcher mMatcher;
    private String mSearch;
    private String mColumn;
    private Operator mOperator;

    public FilterCriteria() {
    }

    public FilterMatcher getFilterMatcher() {
        return mMatcher;
    }

    public FilterCriteria setFilterMatcher(FilterMatcher matcher) {
        mMatcher = matcher;
        return this;
    }

    public String getSearch() {
        return mSearch;
    }

    public FilterCriteria setSearch(String search) {
        mSearch = search;
        return this;
    }

    public String getColumn() {
        return mColumn;
    }

    public FilterCriteria setColumn(String column) {
        mColumn = column;
        return this;
    }

    public Operator getOperator() {
        return mOperator;
    }

    public FilterCriteria setOperator(Operator operator) {
        mOperator = operator;
        return this;
    }
}
