package net.dalnovan.usb_controller.hid;

import org.hid4java.HidDevice;

/**
 * Wrapper for the PTT capability of a USB keyboard
 *
 * Assumes that the button is pressed when a specific keyboard key is detected.
 *
 */
public class GenericKeyboard extends BaseWrapper {

    private UsbHidKeys mKey;

    public GenericKeyboard(HidDevice device, UsbHidKeys key) {
        super(device);

        mKey = key;
    }

    @Override
    public int getBufferPacketLength() {
        // Eight-byte keyboard report: modifiers, a reserved byte, then six key-code slots.
        return 8;
    }

    @Override
    public boolean isPTTPressed(byte[] buffer) {

        // Check key code array
        for (int idx = 2; idx < getBufferPacketLength(); ++idx) {
            // Only slots 2 to 7 hold key codes, so the key counts as pressed if it appears in any
            // of them.
            if (buffer[idx] == mKey.getValue()) {
                return true;
            }
        }

        return false;
    }
}
