/*
 * JNA callback type the native library calls with one monitor's number, offset and resolution.
 */
package net.dalnovan.ffmpeg_controller.jna;

import com.sun.jna.Callback;

interface MonitorCallback extends Callback {

    void callback(int monitorNum, int offsetX, int offsetY, int resX, int resY);
}
