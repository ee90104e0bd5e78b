/*
 * Declares a pair of conversions between int and boolean values, one in each direction.
 */
package net.dalnovan.commons.data;

public interface EdgeDatabaseWorker {

	boolean convert(int value);

	int convert(boolean value);
}
