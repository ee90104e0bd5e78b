/*
 * Pairs an unchanging data value with a mutable fetch timestamp that can be reset to zero
 * independently of the data.
 */
package net.dalnovan.eii.client.store;

public class TimeoutContainer<T> {

	private final T mData;
	private long mLastFetch;
	
	public TimeoutContainer(long lastFetch, T data) {
		this.mLastFetch = lastFetch;
		this.mData = data;
	}
	
	public long getLastFetch() {
		return mLastFetch;
	}
	
	public void resetLastFetch() {
		mLastFetch = 0;
	}
	
	public T getData() {
		return mData;
	}
}
