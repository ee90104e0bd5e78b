/*
 * Callback that reads a cached value without returning anything.
 */
package net.dalnovan.eii.client.cache;

public interface Reader<T> {
	void read(T data);
}
