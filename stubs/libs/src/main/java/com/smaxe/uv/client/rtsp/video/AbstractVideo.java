/*
 * Stand-in for com.smaxe.uv.client.rtsp.video.AbstractVideo (base media receiver of the smaxe
 * RTSP/RTP player SDK, which is not served). 003 Video extends it and overrides both methods; the
 * base ignores media and teardown.
 */
package com.smaxe.uv.client.rtsp.video;

import com.smaxe.uv.client.rtsp.IVideo;
import com.smaxe.uv.media.core.MediaTrackInfo;
import com.smaxe.uv.stream.MediaData;

public abstract class AbstractVideo implements IVideo {

    @Override
    public void onMediaData(final MediaTrackInfo mediaTrackInfo, final MediaData mediaData) {
    }

    @Override
    public void onTeardown() {
    }
}
