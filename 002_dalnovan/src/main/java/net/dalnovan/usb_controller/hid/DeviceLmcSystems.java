/*
 * Wrapper chosen for the LMC vendor and product IDs. It reads one-byte reports, with 1 as its
 * pushed value and 0 as released.
 */
package net.dalnovan.usb_controller.hid;

import org.hid4java.HidDevice;

class DeviceLmcSystems extends BaseWrapper
{

    public DeviceLmcSystems(HidDevice hidDevice)
    {
        super(hidDevice);
    }

    @Override
    public int getBufferPacketLength()
    {
        return 1;
    }

    @Override
    public int getDevicePushedValue()
    {
        return 1;
    }

    @Override
    public int getDeviceReleasedValue()
    {
        return 0;
    }

}
