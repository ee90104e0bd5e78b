/*
 * Keeps a list of the attached HID devices that DeviceFactory recognises as PTT controls, and runs
 * one HidInputThread for each opened device. start() gets the hid4java services, registers this
 * object for attach and detach events, and wraps each device already attached; a null wrapper
 * means the device is unsupported and it is skipped. Every method except hidFailure is
 * synchronized on this instance, so library callbacks and caller calls never interleave on the two
 * lists.
 */
package net.dalnovan.usb_controller;

import java.util.ArrayList;
import java.util.List;

import net.dalnovan.usb_controller.hid.DeviceFactory;
import net.dalnovan.usb_controller.hid.DeviceWrapper;
import net.dalnovan.usb_controller.hid.HidInputThread;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hid4java.HidDevice;
import org.hid4java.HidManager;
import org.hid4java.HidServices;
import org.hid4java.HidServicesListener;
import org.hid4java.event.HidServicesEvent;

/**
 * Scans on startup for devices supported for PTT and tracks supported devices as they are
 * attached and detached.
 */
class MicManagerImpl implements MicManager, HidServicesListener {

    private static final Log LOG = LogFactory.getLog(MicManagerImpl.class);

    private final DeviceListener mDeviceListener;
    /**
     * Holds one reader per openDevice call; the same wrapper opened twice gets two threads, and
     * closeDevice stops only the first match.
     */
    private final List<HidInputThread> mDeviceInput = new ArrayList<>(3);
    private final List<DeviceWrapper> mValidDevices = new ArrayList<>(3);
    /**
     * Null until start() and set back to null by shutdown(), which is what allows start() to be
     * called again.
     */
    private HidServices mService;

    public MicManagerImpl(DeviceListener listener) {
        mDeviceListener = listener;
    }

    @Override
    public synchronized void start() {
        if (mService != null) {
            throw new RuntimeException("Service already started");
        }
        mValidDevices.clear();
        try {
            mService = HidManager.getHidServices();
            mService.addHidServicesListener(this);

            for (HidDevice hidDevice : mService.getAttachedHidDevices()) {
                DeviceWrapper wrapper = DeviceFactory.create(hidDevice);
                if (wrapper != null) {
                    mValidDevices.add(wrapper);
                    // Devices found at startup are also reported through onDeviceAdded only on
                    // Linux; on other systems they are only listed. StringUtils treats a missing
                    // os.name as no match.
                    if (StringUtils.contains(StringUtils.lowerCase(System.getProperty("os.name")), "linux")) {
                        mDeviceListener.onDeviceAdded(wrapper);
                    }
                }
            }

        } catch (Exception e) {
            LOG.error("[ERROR] Unable to start USB HidManager", e);
        }
    }

    @Override
    public synchronized void shutdown() {

        for (HidInputThread inputThread : mDeviceInput) {
            inputThread.stop();
        }
        mDeviceInput.clear();

        if (mService != null) {
            mService.shutdown();
            mService = null;
        }
    }

    @Override
    public synchronized List<DeviceWrapper> getAvailablePttDevices() {
        // Returns a copy, so later attach or detach events do not change a list the caller holds.
        return new ArrayList<>(mValidDevices);
    }

    @Override
    public synchronized void openDevice(DeviceWrapper deviceWrapper, DevicePttListener listener) {

        HidInputThread inputThread = new HidInputThread(deviceWrapper, listener);
        inputThread.start();
        mDeviceInput.add(inputThread);
    }

    @Override
    public synchronized void closeDevice(DeviceWrapper deviceWrapper) {
        for (HidInputThread inputThread : mDeviceInput) {
            if (inputThread.getDeviceWrapper().equals(deviceWrapper)) {
                inputThread.stop();
                // The break right after remove ends the loop before the iterator sees the change.
                mDeviceInput.remove(inputThread);
                break;
            }
        }
    }

    @Override
    public synchronized void hidDeviceAttached(HidServicesEvent event) {
        DeviceWrapper deviceWrapper = DeviceFactory.create(event.getHidDevice());
        if (deviceWrapper != null) {
            mValidDevices.add(deviceWrapper);
            mDeviceListener.onDeviceAdded(deviceWrapper);
        }
    }

    @Override
    public synchronized void hidDeviceDetached(HidServicesEvent event) {
        for (DeviceWrapper device : mValidDevices) {
            // Matches on the underlying HidDevice, since the event carries no wrapper.
            if (device.getDevice().equals(event.getHidDevice())) {
                mValidDevices.remove(device);
                mDeviceListener.onDeviceRemoved(device);
                return;
            }
        }
    }

    @Override
    public void hidFailure(HidServicesEvent event) {
        if (LOG.isErrorEnabled()) {
            LOG.error("HID failure: " + event.getHidDevice().getProduct());
        }
    }
}
