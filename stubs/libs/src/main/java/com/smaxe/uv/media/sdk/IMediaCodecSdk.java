/*
 * Stand-in for the codec part of the smaxe player SDK's media SDK (not served), reached by 003
 * Video as MediaSdkFactory.getMediaSdk().getMediaCodecSdk().createVideoDecoder(codec, config,
 * null).
 */
package com.smaxe.uv.media.sdk;

import com.smaxe.uv.media.core.IVideoDecoder;

import java.util.Map;

public interface IMediaCodecSdk {

    /**
     * @param codec the track's codec (its RTP payload type)
     * @param codecConfig the track's codec configuration
     * @param options decoder options, may be null
     */
    IVideoDecoder createVideoDecoder(int codec, byte[] codecConfig, Map<String, Object> options);
}
