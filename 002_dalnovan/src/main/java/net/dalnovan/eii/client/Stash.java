/*
 * Pairs a value with the cache state it came with. The validity and pending-update checks just ask
 * that state, so it must be non-null before either is called.
 */
package net.dalnovan.eii.client;

import net.dalnovan.eii.client.store.CacheState;

public class Stash<T> {
	private final T mData;
	private final CacheState mNetworkState;
	
	public Stash(T data, CacheState networkState) {
		mData = data;
		this.mNetworkState = networkState;
	}
	
	public T get() {
		return mData;
	}
	
	public boolean isValid() {
		return mNetworkState.isValid();
	}
	
	public boolean isPendingUpdate() {
		return mNetworkState.isPendingUpdate();
	}
}
