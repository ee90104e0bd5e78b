/*
 * Holds per-call state kept beside a pjsip call: the fixed video direction and retry strategy, the
 * playback mute flag and level, and one RxJava Disposable. setDisposable and
 * setReconnectDisposable both write that same field, so isReconnectScheduled and
 * clearReconnectDisposable act on whichever was set last. No method here is synchronized.
 */
package net.dalnovan.client.pjsipwrapper.pjsip;

import io.reactivex.disposables.Disposable;

import net.dalnovan.client.pjsipwrapper.VideoDirection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CallState {

    private static final Logger LOG = LoggerFactory.getLogger(CallState.class);

    private final VideoDirection mVideoDirection;
    private final CallRetryStrategy mRetry;
    private boolean mPlaybackMuted;
    /**
     * The playback level starts at 1.0 until setPlaybackLevel changes it.
     */
    private float mPlaybackLevel = 1.0f;
    private Disposable mDisposable;

    public CallState(VideoDirection videoDirection, CallRetryStrategy retry) {

        mVideoDirection = videoDirection;
        mRetry = retry;
    }

    public VideoDirection getVideoDirection() {
        return mVideoDirection;
    }

    public boolean isPlaybackMuted() {
        return mPlaybackMuted;
    }

    public void setPlaybackMuted(boolean playbackMuted) {
        mPlaybackMuted = playbackMuted;
    }

    public float getPlaybackLevel() {
        return mPlaybackLevel;
    }

    public void setPlaybackLevel(float playbackLevel) {
        mPlaybackLevel = playbackLevel;
    }

    public Disposable getDisposable() {
        return mDisposable;
    }

    public void setDisposable(Disposable disposable) {
        mDisposable = disposable;
    }

    public void setReconnectDisposable(Disposable disposable) {
        mDisposable = disposable;
    }

    /**
     * True for any non-null handle, even one already disposed, until clearReconnectDisposable sets
     * the field to null.
     */
    public boolean isReconnectScheduled() {
        return mDisposable != null;
    }

    public void clearReconnectDisposable() {

        // Disposing before nulling stops the work the handle controls. When nothing is set, the
        // call does nothing.
        if (mDisposable != null && !mDisposable.isDisposed())
            mDisposable.dispose();

        mDisposable = null;
    }

    public CallRetryStrategy getRetry() {
        return mRetry;
    }
}
