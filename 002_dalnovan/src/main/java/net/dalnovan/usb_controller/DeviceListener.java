/*
 * Callbacks for recognised devices being attached or detached, sent while the manager's lock is
 * held.
 */
package net.dalnovan.usb_controller;

import net.dalnovan.usb_controller.hid.DeviceWrapper;

public interface DeviceListener
{

    public void onDeviceAdded(DeviceWrapper device);
    
    public void onDeviceRemoved(DeviceWrapper device);

}
