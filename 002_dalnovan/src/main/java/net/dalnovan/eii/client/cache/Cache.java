/*
 * Holds one value, which may be null, behind a reentrant read-write lock. Any number of threads
 * may read at once, while each write runs alone. Callers pass callbacks, and each callback runs
 * while the lock is held, so it sees and replaces the value atomically.
 */
package net.dalnovan.eii.client.cache;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cache<T> {
	private static final Logger LOG = LoggerFactory.getLogger(Cache.class);
	private final ReentrantReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();
	private final ReentrantReadWriteLock.ReadLock mReadLock = mReadWriteLock.readLock();
	private final ReentrantReadWriteLock.WriteLock mWriteLock = mReadWriteLock.writeLock();
	private T mData;
	
	public Cache(T data) {
		mData = data;
	}
	
	public Cache() {
		this(null);
	}
	
	public boolean isNonNull() {
		try {
			mReadLock.lock();
			
			return mData != null;
		} finally {
			mReadLock.unlock();
		}
	}
	
	public boolean isNull() {
		try {
			mReadLock.lock();
			
			return mData == null;
		} finally {
			mReadLock.unlock();
		}
	}
	
	/**
	 * When the value is null, the callback is skipped and null is returned. A callback here must
	 * not call write on the same cache, because a read lock cannot be upgraded to the write lock.
	 */
	public <R> R read(ReadWithReturn<R, T> read) {
		try {
			mReadLock.lock();
			
			if (mData == null)
				return null;
			else
				return read.read(mData);
		} finally {
			mReadLock.unlock();
		}
	}
	
	/**
	 * Adapts the void callback to the returning form, so the same null check and locking apply.
	 */
	public void read(Reader<T> read) {
		read(data -> {
			read.read(data);
			
			return null;
		});
	}
	
	public void write(Write<T> write) {
		try {
			mWriteLock.lock();
			
			// The callback gets the current value, possibly null, and whatever it returns becomes
			// the new value.
			mData = write.write(mData);
		} finally {
			mWriteLock.unlock();
		}
	}
	
	public <V> void write(V value, WriteWithValue<V, T> write) {
		try {
			mWriteLock.lock();
			
			mData = write.write(value, mData);
		} finally {
			mWriteLock.unlock();
		}
	}
	
	public void update(T data) {
		write((original) -> data);
	}
	
	public void clearCache() {
		try {
			mWriteLock.lock();
			
			mData = null;
		} finally {
			mWriteLock.unlock();
		}
	}
}
