/*
 * Callback that reads a cached value and produces a result from it.
 */
package net.dalnovan.eii.client.cache;

public interface ReadWithReturn<R, T> {
	R read(T data);
}
