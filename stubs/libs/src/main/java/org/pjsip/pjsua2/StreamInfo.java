/*
 * Stand-in for org.pjsip.pjsua2.StreamInfo (PJSIP's SWIG Java binding, whose native library is
 * not served). Information on one media stream of a call (Call.getStreamInfo()): codec
 * parameters and remote RTP/RTCP addresses.
 */
package org.pjsip.pjsua2;

/**
 * Only these three fields exist here and only the package constructor sets them; the binding's
 * class has a public no-argument constructor and more stream fields.
 */
public class StreamInfo {
    private final VidCodecParam mVidCodecParam;
    private final String mRemoteRtpAddress;
    private final String mRemoteRtcpAddress;

    StreamInfo(VidCodecParam vidCodecParam, String remoteRtpAddress, String remoteRtcpAddress) {
        mVidCodecParam = vidCodecParam;
        mRemoteRtpAddress = remoteRtpAddress;
        mRemoteRtcpAddress = remoteRtcpAddress;
    }

    public VidCodecParam getVidCodecParam() {
        return mVidCodecParam;
    }

    public String getRemoteRtpAddress() {
        return mRemoteRtpAddress;
    }

    public String getRemoteRtcpAddress() {
        return mRemoteRtcpAddress;
    }
}
