/*
 * Declares audio control for the client. It covers connecting with received SIP address info,
 * starting and stopping transmission, reacting to talkers starting or stopping, choosing playback
 * and capture devices, binding or clearing an incident with an audio type, and listing and
 * selecting PTT devices.
 */
package net.dalnovan.iws_desktop_context.context;

import java.util.List;

import net.dalnovan.commons.data.AudioType;
import net.dalnovan.commons.xml.message.client.SipAddrReceived;
import net.dalnovan.iws_desktop_context.backend.sound.AudioDevice;
import net.dalnovan.iws_desktop_context.context.extra.Talker;
import net.dalnovan.usb_controller.hid.DeviceWrapper;

public interface AudioManager {

    void connect(SipAddrReceived sipAddrInfo);
    void disconnect();
    void shutdown();

    void stopTransmitting();
    void startTransmitting();
    void onEndpointTalking(Talker endpoint);
    void onEndpointStoppedTalking(Talker endpoint);

    void setPlaybackDevice(AudioDevice playbackDevice);
    void setCaptureDevice(AudioDevice captureDevice);

    void setSelectedIncident(IncidentContext incidentContext, AudioType audioType);
    void clearIncident(IncidentContext incidentContext);
    List<DeviceWrapper> getPttDevices();

    /**
     * The select and query methods take a DeviceWrapper, the element type that getPttDevices
     * lists.
     */
    void selectPttDevice(DeviceWrapper device);

    boolean isPttDeviceSelected(DeviceWrapper device);
}
