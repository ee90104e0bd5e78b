/*
 * Runs a worker thread that opens a DeviceWrapper, reads reports of a fixed length, joins partial
 * reads into whole reports, and tells a DevicePttListener when PTT changes between pressed and
 * released. start() creates the worker once, and stop() clears a volatile flag and interrupts it.
 * The listener gets only changes: true once on press, and false once on release or when a read
 * error ends the loop while pressed. The device is closed on every exit from run() if it is still
 * open.
 */
package net.dalnovan.usb_controller.hid;

import java.nio.ByteBuffer;

import net.dalnovan.usb_controller.DevicePttListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HidInputThread implements Runnable {

    private static final Log LOG = LogFactory.getLog(HidInputThread.class);

    private final DeviceWrapper mDeviceWrapper;
    private final DevicePttListener mListener;
    /**
     * Set once and never reset, so a stopped instance cannot run again; calling start() again only
     * logs a warning.
     */
    private Thread mWorker;
    /**
     * Volatile so that a stop() made on another thread is seen by the read loop.
     */
    private volatile boolean mRun;

    public HidInputThread(DeviceWrapper hidDevice, DevicePttListener deviceListener) {
        mDeviceWrapper = hidDevice;
        mListener = deviceListener;
    }

    public synchronized void start() {
        if (mWorker == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Starting USB device listener for: " + mDeviceWrapper.getProduct());
            }

            mRun = true;
            mWorker = new Thread(this, "UsbInputThread");
            mWorker.start();
        } else {
            LOG.warn("[WARN] UsbInputThread was already started, you can only start this once.");
        }
    }

    /**
     * Does not wait for the worker; the loop ends at its next check of mRun, which can come after
     * the current read returns.
     */
    public synchronized void stop() {
        mRun = false;

        if (mWorker != null) {

            if (LOG.isDebugEnabled()) {
                LOG.debug("Stopping USB device listener for: " + mDeviceWrapper.getProduct());
            }

            mWorker.interrupt();
        }
    }

    public DeviceWrapper getDeviceWrapper() {
        return mDeviceWrapper;
    }

    @Override
    public void run() {

        try {
            if (!mDeviceWrapper.open()) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("Unable to open USB device: " + mDeviceWrapper.getProduct());
                }
                // Clears the flag so that the state matches a thread that never ran its loop.
                stop();
                return;
            }
            int packetLen = mDeviceWrapper.getBufferPacketLength();
            byte[] data = new byte[packetLen];
            ByteBuffer reassemblyBuf = ByteBuffer.allocate(packetLen);
            // Holds the last state sent to the listener, so repeated pressed reports produce a
            // single callback.
            boolean asserted = false;

            while (mRun) {
                // A result of 0 means the timeout passed with no data, -1 means an error, and a
                // positive value is the number of bytes read.
                int val = mDeviceWrapper.read(data, 1500);
                switch (val) {
                    case 0:
                        break;
                    case -1:
                        if (mDeviceWrapper.getLastErrorMessage() != null && !mDeviceWrapper.getLastErrorMessage().isEmpty()) {
                            LOG.error(mDeviceWrapper.getLastErrorMessage());
                        } else {
                            LOG.error("Unknown error reading data");
                        }
                        // An error ends the loop; if PTT was pressed, a release is sent first so
                        // the listener is not left in the pressed state.
                        stop();
                        if (asserted) {
                            LOG.debug("USB PTT de-asserted");
                            mListener.onPushed(mDeviceWrapper, false);
                            asserted = false;
                        }
                        break;
                    default:
                        // Checked again because stop() may have arrived while read was blocked;
                        // data read after that is dropped.
                        if (mRun) {
                            // A count above packetLen is not appended, but the completeness check
                            // below still runs on whatever the buffer already holds.
                            if (val <= packetLen) {
                                // A read that does not fit discards the stale partial report.
                                if (val > reassemblyBuf.remaining()) {
                                    reassemblyBuf.clear();
                                }
                                // With packetLen 8, reads of 3 and then 5 bytes fill the buffer
                                // exactly; reads of 5 and then 5 drop the first 5 and keep the
                                // second as a new partial report.
                                reassemblyBuf.put(data, 0, val);
                            }

                            // Process the packet once it is complete
                            if (!reassemblyBuf.hasRemaining()) {
                                // The buffer is full here, so its backing array holds exactly one
                                // complete report of packetLen bytes.
                                if (mDeviceWrapper.isPTTPressed(reassemblyBuf.array())) {
                                    if (!asserted) {
                                        LOG.debug("USB PTT asserted");
                                        mListener.onPushed(mDeviceWrapper, true);
                                        asserted = true;
                                    }
                                } else if (asserted) {
                                    LOG.debug("USB PTT de-asserted");
                                    mListener.onPushed(mDeviceWrapper, false);
                                    asserted = false;
                                }

                                reassemblyBuf.clear();
                            }
                        }
                        break;
                }
            }
        } finally {
            // Runs on every exit, including an exception thrown by the listener.
            if (mDeviceWrapper.isOpen()) {
                mDeviceWrapper.close();
            }
        }
    }
}
