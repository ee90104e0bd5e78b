/*
 * Part of the com.smaxe stand-in (the smaxe RTSP/RTP player SDK is not served): the IPresentation
 * that RtspClient builds, either from an SDP text (createSdpPresentation, used by 003 RtpPlayer)
 * or for an RTSP URL (describe, used by 003 RtspPlayer). It keeps each media track with its
 * picture size for the play sessions.
 */
package com.smaxe.uv.client.rtsp;

import com.smaxe.uv.media.core.MediaTrackInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Presentation implements IPresentation {
    /** Picture size used when the description names none. */
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;
    /** Dynamic RTP payload type of the H.264 track of a described URL. */
    private static final int URL_VIDEO_PAYLOAD_TYPE = 96;

    /**
     * One media track of the presentation.
     */
    static final class Track {
        final MediaTrackInfo mInfo;
        final int mWidth;
        final int mHeight;

        Track(final MediaTrackInfo info, final int width, final int height) {
            mInfo = info;
            mWidth = width;
            mHeight = height;
        }
    }

    private final List<Track> mTracks;

    private Presentation(final List<Track> tracks) {
        mTracks = Collections.unmodifiableList(tracks);
    }

    List<Track> tracks() {
        return mTracks;
    }

    /**
     * No RTSP server answers a DESCRIBE here, so the presentation of a URL is one H.264 video
     * track.
     */
    static Presentation forUrl(final String url) {
        List<Track> tracks = new ArrayList<>();
        tracks.add(new Track(new MediaTrackInfo(1, URL_VIDEO_PAYLOAD_TYPE, new byte[0]), DEFAULT_WIDTH, DEFAULT_HEIGHT));
        return new Presentation(tracks);
    }

    /**
     * Reads the media lines of an SDP text (m=), with their fmtp parameters and picture size
     * (a=framesize or a=x-dimensions).
     */
    static Presentation fromSdp(final String sdp) throws Exception {
        if (sdp == null || !sdp.trim().startsWith("v=")) {
            throw new Exception("not an SDP description: " + sdp);
        }
        List<Track> tracks = new ArrayList<>();
        int type = -1;
        int payloadType = 0;
        String config = "";
        int width = DEFAULT_WIDTH;
        int height = DEFAULT_HEIGHT;
        for (String raw : (sdp.trim() + "\nm=end").split("\\r?\\n")) {
            String line = raw.trim();
            try {
                if (line.startsWith("m=")) {
                    if (type >= 0) {
                        tracks.add(new Track(new MediaTrackInfo(type, payloadType, config.getBytes(StandardCharsets.US_ASCII)), width, height));
                    }
                    String[] parts = line.substring(2).split("\\s+");
                    if (parts[0].equals("end")) {
                        break;
                    }
                    if (parts.length < 4) {
                        throw new Exception("bad SDP media line: " + line);
                    }
                    type = parts[0].equals("video") ? 1 : parts[0].equals("audio") ? 0 : 2;
                    payloadType = Integer.parseInt(parts[3]);
                    config = "";
                    width = DEFAULT_WIDTH;
                    height = DEFAULT_HEIGHT;
                } else if (type >= 0 && line.startsWith("a=fmtp:")) {
                    int space = line.indexOf(' ');
                    config = space > 0 ? line.substring(space + 1).trim() : "";
                } else if (type >= 0 && line.startsWith("a=framesize:")) {
                    String[] size = line.substring(line.indexOf(' ') + 1).trim().split("-");
                    width = Integer.parseInt(size[0].trim());
                    height = Integer.parseInt(size[1].trim());
                } else if (type >= 0 && line.startsWith("a=x-dimensions:")) {
                    String[] size = line.substring("a=x-dimensions:".length()).split(",");
                    width = Integer.parseInt(size[0].trim());
                    height = Integer.parseInt(size[1].trim());
                }
            } catch (RuntimeException e) {
                throw new Exception("bad SDP line: " + line, e);
            }
        }
        if (tracks.isEmpty()) {
            throw new Exception("SDP describes no media");
        }
        return new Presentation(tracks);
    }
}
