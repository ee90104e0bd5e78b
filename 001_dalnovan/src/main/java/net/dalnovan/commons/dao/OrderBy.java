/*
 * Sort direction stored in each OrderCriteria.
 */
package net.dalnovan.commons.dao;

public enum OrderBy {
    ASCENDING, DESCENDING;
}
