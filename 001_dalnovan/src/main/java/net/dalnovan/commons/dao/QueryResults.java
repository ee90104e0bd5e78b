/*
 * Empty interface: it declares no methods, so it serves only as a type.
 */
package net.dalnovan.commons.dao;

public interface QueryResults {
}
