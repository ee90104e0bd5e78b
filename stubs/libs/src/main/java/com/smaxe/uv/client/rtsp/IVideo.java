/*
 * Stand-in for com.smaxe.uv.client.rtsp.IVideo (receiver of a play session's media in the smaxe
 * RTSP/RTP player SDK, which is not served). 003 Video implements it: the play session passes it
 * each media packet with its track, and tells it when the session is torn down.
 */
package com.smaxe.uv.client.rtsp;

import com.smaxe.uv.media.core.MediaTrackInfo;
import com.smaxe.uv.stream.MediaData;

public interface IVideo {

    void onMediaData(MediaTrackInfo mediaTrackInfo, MediaData mediaData);

    void onTeardown();
}
