/*
 * Carries a mute change for one call, identified by its remote URI, and the audio device it
 * applies to. The constructor sets all values and nothing changes them afterwards.
 */
package net.dalnovan.client.pjsipwrapper.event;

public class CallMutedEvent implements EventSip {

    private String mRemoteUri;
    private boolean mMuted;
    private Device mDevice;

    public CallMutedEvent(String remoteUri, boolean muted, Device device) {
        mRemoteUri = remoteUri;
        mMuted = muted;
        mDevice = device;
    }

    public Device whichDevice() {
        return mDevice;
    }

    public boolean isCallMuted() {
        return mMuted;
    }

    public String getRemoteUri() {
        return mRemoteUri;
    }

    public enum Device {
        PLAYBACK,
        CAPTURE
    }
}
