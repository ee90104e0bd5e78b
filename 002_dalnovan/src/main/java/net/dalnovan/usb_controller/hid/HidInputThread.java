/*
 * Runs one device's read loop on its own thread and turns each report into an onPushed call. start
 * spawns the worker, and run opens the device and loops while a volatile flag stays set. stop
 * clears that flag and interrupts the worker, and the device is closed whenever run exits. Each
 * instance can be started only once.
 */
package net.dalnovan.usb_controller.hid;

import net.dalnovan.usb_controller.DevicePttListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Reads the device on a separate thread and reports push/release events; data read after stopping is discarded.
 */
public class HidInputThread implements Runnable
{

    private static final Log LOG = LogFactory.getLog(HidInputThread.class);

    private final DeviceWrapper mDeviceWrapper;
    private final DevicePttListener mListener;

    /**
     * Set once by start and never cleared, so a stopped instance cannot be restarted.
     */
    private Thread mWorker;
    /**
     * Written by the caller's thread in stop and read by the worker on each loop pass.
     */
    private volatile boolean mRun;

    public HidInputThread(DeviceWrapper hidDevice, DevicePttListener deviceListener)
    {
        mDeviceWrapper = hidDevice;
        mListener = deviceListener;
    }

    public synchronized void start()
    {
        if (mWorker == null)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Starting USB device listener for: " + mDeviceWrapper.getProduct());
            }
            mRun = true;
            mWorker = new Thread(this, "UsbInputThread");
            mWorker.start();
        }
        else
        {
            LOG.warn("[WARN] UsbInputThread was already started, you can only start this once.");
        }
    }

    public synchronized void stop()
    {
        mRun = false;

        if (mWorker != null)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Stopping USB device listener for: " + mDeviceWrapper.getProduct());
            }
            // The loop does not test the interrupt status; it ends once it sees mRun false after
            // the current read returns.
            mWorker.interrupt();
        }
    }

    public DeviceWrapper getDeviceWrapper()
    {
        return mDeviceWrapper;
    }

    @Override
    public void run()
    {
        try
        {
            // On failure, stop clears the flag before returning, and the finally block still runs.
            if (!mDeviceWrapper.open())
            {
                if (LOG.isErrorEnabled())
                {
                    LOG.error("Unable to open USB device: " + mDeviceWrapper.getProduct());
                }
                stop();
                return;
            }

            while (mRun)
            {
                // A fresh buffer is sized by the wrapper each pass; both shown wrappers give 1
                // byte.
                byte data[] = new byte[mDeviceWrapper.getBufferPacketLength()];
                // Blocks for at most 1500 ms waiting for a report.
                final int val = mDeviceWrapper.read(data, 1500);

                switch (val)
                {
                    case 0:
                        // Nothing arrived, so the loop goes round and rechecks mRun.
                        continue;
                    // An error logs the device's message, if any, reports a release and then ends
                    // the loop.
                    case -1:
                        if (mDeviceWrapper.getLastErrorMessage() != null
                            && !mDeviceWrapper.getLastErrorMessage().isEmpty())
                        {
                            LOG.error(mDeviceWrapper.getLastErrorMessage());
                        }
                        // stop is called before the release is reported, so the loop is already
                        // flagged to end when the listener runs.
                        stop();
                        mListener.onPushed(mDeviceWrapper, false);
                        break;
                    default:
                        if (mRun)
                        {
                            // Only the first byte is examined: a read of 1 byte holding 0 reports
                            // released, and one holding 1 or any other non-zero value reports
                            // pushed.
                            if (data[0] == 0)
                            {
                                mListener.onPushed(mDeviceWrapper, false);
                            }
                            else
                            {
                                mListener.onPushed(mDeviceWrapper, true);
                            }
                        }
                        break;

                }
            }
        }
        finally
        {
            // Runs on every exit path, including an exception thrown by the listener.
            if (mDeviceWrapper.isOpen())
            {
                mDeviceWrapper.close();
            }
        }
    }
}
