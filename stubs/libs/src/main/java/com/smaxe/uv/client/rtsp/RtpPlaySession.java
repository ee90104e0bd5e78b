/*
 * Stand-in for com.smaxe.uv.client.rtsp.RtpPlaySession (a play session of plain RTP described by
 * an SDP, in the smaxe player SDK, which is not served). 003 RtpPlayer creates it with
 * RtspClient.createRtpPlaySession() for a local SDP, sets a listener, sets it up, plays it into
 * its Video and tears it down; what is played is described in PlaySession.
 */
package com.smaxe.uv.client.rtsp;

public final class RtpPlaySession extends PlaySession {

    RtpPlaySession(final IPresentation presentation) {
        super(presentation);
    }

    public void setup() throws Exception {
        markSetup();
    }
}
