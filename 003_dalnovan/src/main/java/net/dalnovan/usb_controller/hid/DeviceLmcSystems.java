/*
 * Describes a PTT device that sends two-byte reports and counts as pressed when the first byte
 * equals 1.
 */
package net.dalnovan.usb_controller.hid;

import org.hid4java.HidDevice;

class DeviceLmcSystems extends BaseWrapper {

    public DeviceLmcSystems(HidDevice hidDevice) {
        super(hidDevice);
    }

    @Override
    public int getBufferPacketLength() {
        return 2;
    }

    @Override
    public boolean isPTTPressed(byte[] buffer) {
        return buffer[0] == 1;
    }
}
