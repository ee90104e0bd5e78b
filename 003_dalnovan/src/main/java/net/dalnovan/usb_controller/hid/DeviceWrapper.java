package net.dalnovan.usb_controller.hid;

import org.hid4java.HidDevice;

/**
 * As HidInputThread uses this contract, read returns 0 when the timeout passes with no data, -1 on
 * error, and otherwise the number of bytes read. isPTTPressed receives an array of exactly
 * getBufferPacketLength bytes.
 */
public interface DeviceWrapper {

    /**
     * Get the manufacturers product string for the device
     */
    public String getProduct();

    /**
     * Open the device for reading
     *
     * @return true if successful
     */
    public boolean open();

    /**
     * Read data from the device
     */
    public int read(byte[] data, int timeoutInMillis);

    /**
     * Get any error messages that might have been generated
     */
    public String getLastErrorMessage();

    /**
     * Check if the device was opened and is ready to read data
     */
    public boolean isOpen();

    /**
     * Close the device
     */
    public void close();

    /**
     * Get the HidDevice instance to pass to any listener requesting information
     * about the device.
     */
    public HidDevice getDevice();

    /**
     * Get the expected length of data packets to read from when device input is available
     */
    public int getBufferPacketLength();

    /**
     * Given a packet of data received from the device, check to see if the data represents
     * a "pressed" state for the button, or analogous control.
     */
    public boolean isPTTPressed(byte[] buffer);
}
