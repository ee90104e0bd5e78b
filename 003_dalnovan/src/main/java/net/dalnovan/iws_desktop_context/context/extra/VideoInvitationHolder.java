package net.dalnovan.iws_desktop_context.context.extra;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is very simple. the goal is to hold onto a set number of ids for video invitations.
 *
 * This is not meant to persist past an app restart then the info is lost.
 *
 */
public class VideoInvitationHolder {

    private final int mMaxSize;

    private final List<String> mEndpointId;

    public VideoInvitationHolder(int maxSize) {
        if(maxSize < 1) {
            throw new IllegalArgumentException("Must specify a value 1 or larger");
        }
        mMaxSize = maxSize;

        mEndpointId = new ArrayList<String>(mMaxSize + 1);
    }

    /**
     * add to the list of items. If we are at the max amount then remove the first item
     * @param endpointId
     */
    public synchronized void add(String endpointId) {
        // Works as a bounded FIFO. With maxSize 3 holding a, b, c, adding d drops a. Duplicate ids
        // are kept, and each one takes a slot.
        if(mEndpointId.size() >= mMaxSize) {
            mEndpointId.remove(0);
        }
        mEndpointId.add(endpointId);
    }

    /**
     * remove the id if we have it.
     * @param endpointId the id to remove.
     * @return true if it was able to be removed successfully.
     */
    public synchronized boolean remove(String endpointId) {
        // Removes only the first occurrence when an id was added more than once.
        return mEndpointId.remove(endpointId);
    }

}
