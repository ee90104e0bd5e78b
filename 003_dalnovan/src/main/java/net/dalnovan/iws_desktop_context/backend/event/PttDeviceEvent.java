/*
 * Pairs a DeviceWrapper with an attached flag as an immutable event typed
 * EventType.PttDeviceEvent. equals and hashCode combine both fields, so an attach and a removal of
 * the same device never compare equal.
 */
package net.dalnovan.iws_desktop_context.backend.event;

import java.util.Objects;

import net.dalnovan.usb_controller.hid.DeviceWrapper;

/**
 * Tells that a USB PTT device was attached (true) or removed (false).
 */
public class PttDeviceEvent implements Event {

    private final DeviceWrapper mDevice;
    private final boolean mAttached;

    public PttDeviceEvent(DeviceWrapper device, boolean attached) {
        mDevice = device;
        mAttached = attached;
    }

    public DeviceWrapper getDevice() {
        return mDevice;
    }

    public boolean isAttached() {
        return mAttached;
    }

    @Override
    public EventType getEventType() {
        return EventType.PttDeviceEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PttDeviceEvent that = (PttDeviceEvent) o;
        // The device comparison goes through DeviceWrapper's own equals, and a null device matches
        // only another null device.
        return mAttached == that.mAttached && Objects.equals(mDevice, that.mDevice);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mDevice, mAttached);
    }
}
