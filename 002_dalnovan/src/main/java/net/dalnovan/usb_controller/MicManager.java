/*
 * Controls push-to-talk devices: start finds them, openDevice begins reading one and reporting
 * presses, and closeDevice and shutdown stop reading.
 */
package net.dalnovan.usb_controller;

import java.util.List;

import net.dalnovan.usb_controller.hid.DeviceWrapper;

public interface MicManager
{

    public void start();

    public void shutdown();
    
    public List<DeviceWrapper> getAvailablePttDevices();

    public void openDevice(DeviceWrapper deviceWrapper, DevicePttListener listener);
    
    public void closeDevice(DeviceWrapper deviceWrapper);
}
