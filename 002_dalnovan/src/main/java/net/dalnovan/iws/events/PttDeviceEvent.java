/*
 * Pairs a DeviceWrapper with a pressed flag, both set once in the constructor; isPressed reads
 * back the flag.
 */
package net.dalnovan.iws.events;

import net.dalnovan.usb_controller.hid.DeviceWrapper;

public class PttDeviceEvent {

  private final boolean pressed;
  private final DeviceWrapper device;

  public PttDeviceEvent(DeviceWrapper device, boolean pressed) {
    this.pressed = pressed;
    this.device = device;
  }

  public final boolean isPressed() {
    return pressed;
  }
}
