/*
 * Callback that combines a caller-supplied value with the current cached value.
 */
package net.dalnovan.eii.client.cache;

public interface WriteWithValue<V, T> {
	T write(V value, T original);
}
