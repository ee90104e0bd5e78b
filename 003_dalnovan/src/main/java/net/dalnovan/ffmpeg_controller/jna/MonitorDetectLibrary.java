/*
 * JNA mapping of the native library: register a monitor listener, then request monitors.
 */
package net.dalnovan.ffmpeg_controller.jna;

import com.sun.jna.Library;

interface MonitorDetectLibrary extends Library {

    void requestMonitors();
    void addDeviceListener(MonitorCallback callback);
}
