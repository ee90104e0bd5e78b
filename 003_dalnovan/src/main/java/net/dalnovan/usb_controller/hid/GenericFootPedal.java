/*
 * Describes a foot pedal that sends one-byte reports and counts as pressed when that byte equals
 * 1.
 */
package net.dalnovan.usb_controller.hid;

import org.hid4java.HidDevice;

public class GenericFootPedal extends BaseWrapper {

    public GenericFootPedal(HidDevice device) {
        super(device);
    }

    @Override
    public int getBufferPacketLength() {
        return 1;
    }

    @Override
    public boolean isPTTPressed(byte[] buffer) {
        return buffer[0] == 1;
    }
}
