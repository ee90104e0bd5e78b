/*
 * Abstracts a recognised push-to-talk HID device: raw open, read and close, plus the report length
 * and the byte values for push and release.
 */
package net.dalnovan.usb_controller.hid;

import org.hid4java.HidDevice;

public interface DeviceWrapper
{

    public String getProduct();

    public boolean open();

    public int read(byte[] buffer, int millis);

    public String getLastErrorMessage();

    public boolean isOpen();

    public void close();

    public HidDevice getDevice();
    
    /**
     * Size of the buffer HidInputThread allocates for each read.
     */
    public int getBufferPacketLength();
    
    public int getDevicePushedValue();
    
    public int getDeviceReleasedValue(); 
}
