/*
 * Stand-in for com.smaxe.uv.client.rtsp.IPresentation (a described RTSP/SDP presentation of the
 * smaxe player SDK, which is not served). 003 players get one from RtspClient.describe() or
 * RtspClient.createSdpPresentation() and hand it to a play session; VideoPlayer.getPresentation()
 * returns it. Callers read nothing from it, so it declares no members; the stand-in's
 * implementation keeps the media tracks for the play session.
 */
package com.smaxe.uv.client.rtsp;

public interface IPresentation {
}
