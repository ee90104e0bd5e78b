/*
 * Holds a list reference behind a read-write lock: set swaps the reference under the write lock,
 * while equals and get read under the read lock, and get hands back a fresh ArrayList copy.
 */
package net.dalnovan.client.pjsipwrapper.pjsip;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class ThreadSafeList<T>
{

    private final ReadWriteLock mLock = new ReentrantReadWriteLock();
    private volatile List<T> mObject;

    ThreadSafeList( List<T> list )
    {
        // The given list is stored, not copied, so the caller can still change it outside the
        // lock.
        mObject = list;
    }

    public void set( List<T> list )
    {
        mLock.writeLock().lock();
        mObject = list;
        mLock.writeLock().unlock();
    }

    public boolean equals( List<T> otherList )
    {
        boolean equal = false;
        mLock.readLock().lock();
        equal = otherList.equals( mObject );
        mLock.readLock().unlock();
        return equal;
    }

    public List<T> get()
    {
        mLock.readLock().lock();
        List<T> returnList = new ArrayList<>( mObject );
        mLock.readLock().unlock();
        return returnList;
    }
}
