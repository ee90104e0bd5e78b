/*
 * Stand-in for com.smaxe.uv.media.sdk.IMediaSdk (entry point to the codecs of the smaxe player
 * SDK, which is not served). 003 Video gets it from MediaSdkFactory and creates its video decoder
 * through getMediaCodecSdk().
 */
package com.smaxe.uv.media.sdk;

public interface IMediaSdk {

    IMediaCodecSdk getMediaCodecSdk();
}
