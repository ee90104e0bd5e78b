/*
 * Gives the ordered list of sort criteria that a query-ordering builder has collected.
 */
package net.dalnovan.commons.dao;

import java.util.List;

public interface BaseOrderBy {
    List<OrderCriteria> getCriteria();
}
