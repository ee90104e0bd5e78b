/*
 * Stand-in for com.smaxe.uv.stream.MediaData (one media packet of the smaxe player SDK, which is
 * not served). 003 Video reads its timestamp and gets the payload through MediaDataFactory.
 */
package com.smaxe.uv.stream;

public final class MediaData {
    public final long timestamp;
    final byte[] mPayload;

    public MediaData(final long timestamp, final byte[] payload) {
        this.timestamp = timestamp;
        mPayload = payload;
    }
}
