/*
 * Pairs one column name with a sort direction; both setters return this, so the order-by builders
 * can fill it in with a single chain.
 */
package net.dalnovan.commons.dao;

public class OrderCriteria {
    private String mColumn;
    private OrderBy mOrder;

    public OrderCriteria() {}

    public String getColumn() {
        return mColumn;
    }

    public OrderCriteria setColumn(String column) {
        mColumn = column;
        return this;
    }

    public OrderBy getOrder() {
        return mOrder;
    }

    public OrderCriteria setOrder(OrderBy order) {
        mOrder = order;
        return this;
    }
}
