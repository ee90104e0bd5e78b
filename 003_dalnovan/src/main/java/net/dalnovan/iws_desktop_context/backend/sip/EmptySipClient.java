/*
 * Implements SipClient with every method body empty, so callers can run the full SIP call sequence
 * with no native library and no audio.
 */
package net.dalnovan.iws_desktop_context.backend.sip;

import net.dalnovan.iws_desktop_context.backend.sound.AudioDevice;

/**
 * An empty SipClient implementation that does nothing
 */
public class EmptySipClient implements SipClient {

    @Override
    public void initialize() {}

    @Override
    public void connect(final String uri) {}

    @Override
    public void disconnect() {}

    @Override
    public void destroy() {}

    @Override
    public void muteCaptureDevice(final boolean mute) {}

    @Override
    public void mutePlaybackDevice(final boolean mute) {}

    @Override
    public void setAudioDevices(final AudioDevice captureDevice, final AudioDevice playbackDevice) {}
}
