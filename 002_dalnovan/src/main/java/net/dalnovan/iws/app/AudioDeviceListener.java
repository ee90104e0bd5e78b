/*
 * Callback run on the audio checker thread when the mixer count changes.
 */
package net.dalnovan.iws.app;

public interface AudioDeviceListener {
    void onAudioDevicesChanged();
}
