/*
 * Announces that video media for a call is active. It bundles the frame width and height, the
 * consumer that receives frames, and whether that consumer must be bound again.
 */
package net.dalnovan.client.pjsipwrapper.event;

import net.dalnovan.client.pjsipwrapper.pjsip.VideoConsumer;

public class VideoMediaActiveEvent implements EventSip {

    private final String mCallUri;
    private final VideoConsumer mVideoConsumer;
    private final int mWidth;
    private final int mHeight;
    private final boolean mIsRebindRequired;


    /**
     * The argument order differs from the field order. Width and height come before the rebind
     * flag, and the consumer comes last.
     */
    public VideoMediaActiveEvent(String callUri, int width, int height, boolean isRebindRequired, VideoConsumer videoConsumer) {
        mCallUri = callUri;
        mVideoConsumer = videoConsumer;
        mWidth = width;
        mHeight = height;
        mIsRebindRequired = isRebindRequired;
    }

    public String getCallUri() {
        return mCallUri;
    }

    public VideoConsumer getVideoConsumer() {
        return mVideoConsumer;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isRebindRequired() {
        return mIsRebindRequired;
    }
}
