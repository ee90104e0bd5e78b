/*
 * Stand-in for com.smaxe.uv.media.core.MediaTrackInfo (a media track of a presentation in the
 * smaxe player SDK, which is not served). 003 Video reads type (1 for video), codec and
 * codecConfig to create a decoder; RtpPlayer logs it. Here codec is the track's RTP payload type
 * and codecConfig the bytes of its fmtp parameters.
 */
package com.smaxe.uv.media.core;

import java.nio.charset.StandardCharsets;

public final class MediaTrackInfo {
    /** 0 audio, 1 video, 2 other media. */
    public final int type;
    public final int codec;
    public final byte[] codecConfig;

    public MediaTrackInfo(final int type, final int codec, final byte[] codecConfig) {
        this.type = type;
        this.codec = codec;
        this.codecConfig = codecConfig;
    }

    @Override
    public String toString() {
        return "MediaTrackInfo{type=" + type + ", codec=" + codec + ", config="
                + new String(codecConfig, StandardCharsets.US_ASCII) + "}";
    }
}
