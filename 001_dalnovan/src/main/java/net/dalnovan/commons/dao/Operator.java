/*
 * Joins a filter criterion to the others with AND or OR.
 */
package net.dalnovan.commons.dao;

public enum Operator {
    AND,
    OR
}
