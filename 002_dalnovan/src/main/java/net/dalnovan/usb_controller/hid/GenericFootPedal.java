/*
 * Wrapper shared by the SUNS and VEC ID pairs. It reads one-byte reports and gives 0 for both its
 * pushed and released values.
 */
package net.dalnovan.usb_controller.hid;

import org.hid4java.HidDevice;

public class GenericFootPedal extends BaseWrapper
{

    public GenericFootPedal(HidDevice device)
    {
        super(device);
    }

    @Override
    public int getBufferPacketLength()
    {
        return 1;
    }

    @Override
    public int getDevicePushedValue()
    {
        return 0;
    }

    @Override
    public int getDeviceReleasedValue()
    {
        return 0;
    }

}
