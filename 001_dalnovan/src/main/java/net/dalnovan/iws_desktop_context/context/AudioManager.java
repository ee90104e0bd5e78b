/*
 * Declares the audio operations a context drives: connecting with a received SIP address message,
 * starting and stopping transmission, reacting to talkers starting and stopping, and choosing
 * playback and capture devices.
 */
package net.dalnovan.iws_desktop_context.context;

import net.dalnovan.commons.xml.message.client.SipAddrReceived;
import net.dalnovan.iws_desktop_context.backend.sound.AudioDevice;
import net.dalnovan.iws_desktop_context.context.extra.Talker;

public interface AudioManager {

    void connect(SipAddrReceived sipAdrs);
    void disconnect();
    void shutdown();
    void stopTransmitting();
    void startTransmitting();
    void onEndpointTalking(Talker la);
    void onEndpointStoppedTalking(Talker la);
    void setPlaybackDevice(AudioDevice dev);
    void setCaptureDevice(AudioDevice dev);
}
