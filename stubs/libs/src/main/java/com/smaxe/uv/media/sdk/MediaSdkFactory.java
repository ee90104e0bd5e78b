/*
 * Stand-in for com.smaxe.uv.media.sdk.MediaSdkFactory (the smaxe player SDK's factory of its media
 * SDK, which is not served). 003 Video calls getMediaSdk() to create its video decoder. The
 * stand-in has no real video codec: its decoders turn the blank-picture packets that the
 * stand-in play sessions send into black frames of the size the packet names (BlankFrameDecoder).
 */
package com.smaxe.uv.media.sdk;

public final class MediaSdkFactory {
    private static final IMediaCodecSdk CODEC_SDK = (codec, codecConfig, options) -> new BlankFrameDecoder(codec);
    private static final IMediaSdk MEDIA_SDK = () -> CODEC_SDK;

    private MediaSdkFactory() {
    }

    public static IMediaSdk getMediaSdk() {
        return MEDIA_SDK;
    }
}
