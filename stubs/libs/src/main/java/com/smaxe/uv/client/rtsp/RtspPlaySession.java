/*
 * Stand-in for com.smaxe.uv.client.rtsp.RtspPlaySession (an RTSP-controlled play session of the
 * smaxe player SDK, which is not served). 003 RtspPlayer creates it with
 * RtspClient.createPlaySession(), sets it up on a unicast UDP transport, plays it into its Video
 * and tears it down. setup() needs the client to be connected; what is played is described in
 * PlaySession.
 */
package com.smaxe.uv.client.rtsp;

public final class RtspPlaySession extends PlaySession {
    private final RtspClient mClient;

    RtspPlaySession(final RtspClient client, final IPresentation presentation) {
        super(presentation);
        mClient = client;
    }

    public void setup(final UnicastUdpTransport transport) throws Exception {
        if (!mClient.isConnected()) {
            throw new Exception("setup: the RTSP client is not connected");
        }
        if (transport == null) {
            throw new Exception("setup: no transport");
        }
        markSetup();
    }
}
