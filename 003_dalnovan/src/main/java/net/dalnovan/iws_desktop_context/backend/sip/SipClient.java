/*
 * Lifecycle and audio-control contract for a SIP client: initialize, connect, disconnect and
 * destroy, plus muting and audio device selection.
 */
package net.dalnovan.iws_desktop_context.backend.sip;

import net.dalnovan.iws_desktop_context.backend.sound.AudioDevice;

public interface SipClient {

    void initialize();
    void connect(final String uri);
    void disconnect();
    void destroy();
    void muteCaptureDevice(final boolean mute);
    void mutePlaybackDevice(final boolean mute);
    void setAudioDevices(final AudioDevice captureDevice, final AudioDevice playbackDevice);
}
