/*
 * Receives pressed or released state, called from a device's reader thread.
 */
package net.dalnovan.usb_controller;

import net.dalnovan.usb_controller.hid.DeviceWrapper;

public interface DevicePttListener
{

    public void onPushed(DeviceWrapper device, boolean isPushed);

}
