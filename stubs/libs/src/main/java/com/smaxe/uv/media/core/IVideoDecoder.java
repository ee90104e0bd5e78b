/*
 * Stand-in for com.smaxe.uv.media.core.IVideoDecoder (video decoder of the smaxe player SDK, which
 * is not served). 003 Video creates one per stream through the media SDK, feeds it each payload
 * with decodeFrame() and gets the pictures through a CallbackAdapter; release() frees it at
 * teardown.
 */
package com.smaxe.uv.media.core;

public interface IVideoDecoder {

    /**
     * Receives the decoder's results.
     */
    interface ICallback {

        void onDecodedFrame(VideoFrame videoFrame);

        void onDelayedFrame(Object context);

        void onException(Object context, Exception e);
    }

    /**
     * Callback with empty methods, to override the ones needed.
     */
    class CallbackAdapter implements ICallback {

        @Override
        public void onDecodedFrame(final VideoFrame videoFrame) {
        }

        @Override
        public void onDelayedFrame(final Object context) {
        }

        @Override
        public void onException(final Object context, final Exception e) {
        }
    }

    /**
     * Decodes one payload; the picture, if any, goes to the callback.
     *
     * @throws IllegalStateException after release()
     */
    void decodeFrame(long timestamp, byte[] data, ICallback callback);

    void release();
}
