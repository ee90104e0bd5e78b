/*
 * Finds supported push-to-talk HID devices through hid4java, keeps that list current as devices
 * are plugged in or out, and runs one HidInputThread per opened device. start gets the
 * HidServices, registers this object for hotplug events and wraps each attached device that
 * DeviceFactory recognises. The hotplug callbacks add or remove wrappers and tell the
 * DeviceListener. openDevice and closeDevice start and stop reader threads, and shutdown ends the
 * service and every reader. The public methods and both hotplug callbacks share this object's
 * lock, which guards the two lists.
 */
package net.dalnovan.usb_controller;

import java.util.ArrayList;
import java.util.List;

import net.dalnovan.usb_controller.hid.DeviceFactory;
import net.dalnovan.usb_controller.hid.DeviceWrapper;
import net.dalnovan.usb_controller.hid.HidInputThread;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hid4java.HidDevice;
import org.hid4java.HidManager;
import org.hid4java.HidServices;
import org.hid4java.HidServicesListener;
import org.hid4java.event.HidServicesEvent;

class MicManagerImpl implements MicManager, HidServicesListener
{

    private static final Log LOG = LogFactory.getLog(MicManagerImpl.class);

    private final DeviceListener mDeviceListener;
    /**
     * Readers started by openDevice; an entry leaves only through closeDevice or shutdown.
     */
    private final List<HidInputThread> mDeviceInput = new ArrayList<>(3);
    /**
     * Wrappers of recognised attached devices; rebuilt by start and changed by the hotplug
     * callbacks.
     */
    private final List<DeviceWrapper> mValidDevices = new ArrayList<>(3);
    /**
     * Null before start and after shutdown; a non-null value makes a second start throw.
     */
    private HidServices mService;

    public MicManagerImpl(DeviceListener listener)
    {
        mDeviceListener = listener;
    }

    @Override
    public synchronized void start()
    {
        if (mService != null)
        {
            throw new RuntimeException("Service already started");
        }
        // Cleared so that a start after shutdown does not keep wrappers from the earlier session.
        mValidDevices.clear();
        try
        {
            mService = HidManager.getHidServices();
            // Registered before the scan; callbacks from other threads wait on this object's lock
            // until the scan ends.
            mService.addHidServicesListener(this);

            for (HidDevice hidDevice : mService.getAttachedHidDevices())
            {
                DeviceWrapper wrapper = DeviceFactory.create(hidDevice);
                // Devices DeviceFactory does not recognise come back as null and are skipped.
                if (wrapper != null)
                {
                    mValidDevices.add(wrapper);
                }
            }
        }
        catch (Exception e)
        {
            // The failure is only logged, so start returns normally, possibly with an empty device
            // list.
            LOG.error("[ERROR] Unable to start USB HidManager", e);
        }
    }

    @Override
    public synchronized void shutdown()
    {
        if (mService != null)
        {
            mService.shutdown();
            mService = null;
        }
        for (HidInputThread inputThread : mDeviceInput)
        {
            inputThread.stop();
        }
        mDeviceInput.clear();
    }

    @Override
    public synchronized List<DeviceWrapper> getAvailablePttDevices()
    {
        // Returns a copy, so callers can iterate it while hotplug callbacks change the list.
        return new ArrayList<>(mValidDevices);
    }

    @Override
    public synchronized void openDevice(DeviceWrapper deviceWrapper, DevicePttListener listener)
    {
        // There is no check for an existing reader, so opening the same wrapper twice starts two
        // threads.
        HidInputThread inputThread = new HidInputThread(deviceWrapper, listener);
        inputThread.start();
        mDeviceInput.add(inputThread);
    }

    @Override
    public synchronized void closeDevice(DeviceWrapper deviceWrapper)
    {
        for (HidInputThread inputThread : mDeviceInput)
        {
            // The shown wrappers do not override equals, so this matches only the same instance
            // given to openDevice, and only the first match is stopped.
            if (inputThread.getDeviceWrapper().equals(deviceWrapper))
            {
                inputThread.stop();
                // The break right after removal means the iterator is never advanced again after
                // the list changes.
                mDeviceInput.remove(inputThread);
                break;
            }
        }
    }

    @Override
    public synchronized void hidDeviceAttached(HidServicesEvent event)
    {
        DeviceWrapper deviceWrapper = DeviceFactory.create(event.getHidDevice());
        if (deviceWrapper != null)
        {
            mValidDevices.add(deviceWrapper);
            mDeviceListener.onDeviceAdded(deviceWrapper);
        }
    }

    @Override
    public synchronized void hidDeviceDetached(HidServicesEvent event)
    {
        for (DeviceWrapper device : mValidDevices)
        {
            // The event carries a HidDevice, so wrappers are matched through getDevice; a reader
            // opened on this device is not stopped here.
            if (device.getDevice().equals(event.getHidDevice()))
            {
                mValidDevices.remove(device);
                mDeviceListener.onDeviceRemoved(device);
                break;
            }

        }
    }

    @Override
    public void hidFailure(HidServicesEvent event)
    {
        // Not synchronized; it touches no shared state and only logs.
        if (LOG.isErrorEnabled())
        {
            LOG.error("HID failure: " + event.getHidDevice().getProduct());
        }
    }
}
