/*
 * Forwards the common DeviceWrapper calls to one hid4java HidDevice and leaves the report length
 * and the push and release values to subclasses.
 */
package net.dalnovan.usb_controller.hid;

import org.hid4java.HidDevice;

abstract class BaseWrapper implements DeviceWrapper
{

    /**
     * Fixed at construction; equals is not overridden, so two wrappers of one device are distinct.
     */
    private final HidDevice mDevice;

    public BaseWrapper(HidDevice device)
    {
        mDevice = device;
    }

    @Override
    public String getProduct()
    {
        return mDevice.getProduct();
    }

    @Override
    public boolean open()
    {
        return mDevice.open();
    }

    @Override
    public int read(byte[] buffer, int delay)
    {
        // Passes on the HidDevice result, which HidInputThread reads as 0 for nothing read and -1
        // for an error.
        return mDevice.read(buffer, delay);
    }

    @Override
    public String getLastErrorMessage()
    {
        return mDevice.getLastErrorMessage();
    }

    @Override
    public boolean isOpen()
    {
        return mDevice.isOpen();
    }

    @Override
    public void close()
    {
        mDevice.close();
    }

    @Override
    public HidDevice getDevice()
    {
        return mDevice;
    }

}
