/*
 * Part of the com.smaxe stand-in (the smaxe player SDK is not served): the video decoder that
 * MediaSdkFactory hands to 003 Video. The stand-in play sessions carry no picture; each of their
 * packets is a blank-picture marker holding the frame width and height (two big-endian ints), and
 * this decoder turns it into an opaque black VideoFrame of that size. Any other payload would need
 * a real codec and is reported through onException.
 */
package com.smaxe.uv.media.sdk;

import com.smaxe.uv.media.core.IVideoDecoder;
import com.smaxe.uv.media.core.VideoFrame;

import java.nio.ByteBuffer;
import java.util.Arrays;

final class BlankFrameDecoder implements IVideoDecoder {
    private static final int OPAQUE_BLACK = 0xFF000000;

    private final int mCodec;
    private volatile boolean mReleased;

    BlankFrameDecoder(final int codec) {
        mCodec = codec;
    }

    @Override
    public void decodeFrame(final long timestamp, final byte[] data, final ICallback callback) {
        if (mReleased) {
            throw new IllegalStateException("decoder has been released");
        }
        if (data == null || data.length != 8) {
            callback.onException(timestamp, new Exception("no decoder for codec " + mCodec + " in the stand-in SDK"));
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        int width = buffer.getInt();
        int height = buffer.getInt();
        int[] rgb = new int[width * height];
        Arrays.fill(rgb, OPAQUE_BLACK);
        callback.onDecodedFrame(new VideoFrame(width, height, rgb));
    }

    @Override
    public void release() {
        mReleased = true;
    }
}
