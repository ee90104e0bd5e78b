/*
 * Stand-in for com.smaxe.uv.stream.MediaDataFactory (media packet helpers of the smaxe player SDK,
 * which is not served). 003 Video reads a packet's payload with getMediaDataPayload().
 */
package com.smaxe.uv.stream;

public final class MediaDataFactory {

    private MediaDataFactory() {
    }

    public static byte[] getMediaDataPayload(final MediaData mediaData) {
        return mediaData.mPayload;
    }
}
