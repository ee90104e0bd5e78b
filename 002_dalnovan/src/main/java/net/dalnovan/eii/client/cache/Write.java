/*
 * Callback that maps the current cached value to its replacement.
 */
package net.dalnovan.eii.client.cache;

public interface Write<T> {
	T write(T data);
}
