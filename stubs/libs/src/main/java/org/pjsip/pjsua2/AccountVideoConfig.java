/*
 * Stand-in for org.pjsip.pjsua2.AccountVideoConfig (PJSIP's SWIG Java binding, whose native
 * library is not served). Video settings of an account. The default capture and render devices
 * start at -1 and -2 (the default devices); Call uses the capture device for outgoing video.
 */
package org.pjsip.pjsua2;

/**
 * Only the two default devices can be read back. The auto-show, auto-transmit and keyframe
 * settings have no getters here and nothing reads them, unlike PJSUA2.
 */
public class AccountVideoConfig {
    private boolean mAutoTransmitOutgoing;
    private boolean mAutoShowIncoming = true;
    private long mStartKeyframeCount = 5;
    private long mStartKeyframeInterval = 1000;
    private int mDefaultCaptureDevice = -1;
    private int mDefaultRenderDevice = -2;

    public void setAutoTransmitOutgoing(boolean autoTransmitOutgoing) {
        mAutoTransmitOutgoing = autoTransmitOutgoing;
    }

    public void setAutoShowIncoming(boolean autoShowIncoming) {
        mAutoShowIncoming = autoShowIncoming;
    }

    public void setStartKeyframeCount(long startKeyframeCount) {
        mStartKeyframeCount = startKeyframeCount;
    }

    public void setStartKeyframeInterval(long startKeyframeInterval) {
        mStartKeyframeInterval = startKeyframeInterval;
    }

    public int getDefaultCaptureDevice() {
        return mDefaultCaptureDevice;
    }

    public void setDefaultCaptureDevice(int defaultCaptureDevice) {
        mDefaultCaptureDevice = defaultCaptureDevice;
    }

    public int getDefaultRenderDevice() {
        return mDefaultRenderDevice;
    }

    public void setDefaultRenderDevice(int defaultRenderDevice) {
        mDefaultRenderDevice = defaultRenderDevice;
    }
}
