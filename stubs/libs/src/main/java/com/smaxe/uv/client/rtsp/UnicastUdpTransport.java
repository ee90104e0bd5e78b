/*
 * Stand-in for com.smaxe.uv.client.rtsp.UnicastUdpTransport (the unicast UDP transport of an RTSP
 * play session in the smaxe player SDK, which is not served). 003 RtspPlayer prepares one from
 * the client and passes it to RtspPlaySession.setup(). It picks a free local RTP/RTCP port pair.
 */
package com.smaxe.uv.client.rtsp;

import java.net.DatagramSocket;

public final class UnicastUdpTransport {
    private final int mRtpPort;
    private final int mRtcpPort;

    private UnicastUdpTransport(final int rtpPort) {
        mRtpPort = rtpPort;
        mRtcpPort = rtpPort + 1;
    }

    static UnicastUdpTransport allocate() throws Exception {
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return new UnicastUdpTransport(socket.getLocalPort() & ~1);
        }
    }

    @Override
    public String toString() {
        return "client_port=" + mRtpPort + "-" + mRtcpPort;
    }
}
