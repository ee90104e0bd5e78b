/*
 * Stand-in for com.smaxe.uv.client.rtsp.License (licence registration of the smaxe RTSP/RTP
 * player SDK, which is not served). 003 RtspPlayer/RtpPlayer set the key before using the
 * client; the stand-in keeps it and needs no licence.
 */
package com.smaxe.uv.client.rtsp;

public final class License {
    private static volatile String sKey;

    private License() {
    }

    public static void setKey(final String key) {
        sKey = key;
    }
}
