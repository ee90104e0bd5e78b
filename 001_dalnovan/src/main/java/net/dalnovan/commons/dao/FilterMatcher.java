/*
 * Match modes that a filter criterion carries alongside its search text.
 */
package net.dalnovan.commons.dao;

public enum FilterMatcher {
    START,
    END,
    EXACT,
    ANY
}
