package net.dalnovan.commons.dao.impl;

import net.dalnovan.commons.dao.QueryResults;

/**
 * Implements QueryResults.
 */
public class QueryResultImpl implements QueryResults {
}
