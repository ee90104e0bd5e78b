/*
 * Links a SIP voice session to USB push-to-talk hardware. Before building a new SipExecutor,
 * connect tears down any earlier one; the executor uses a PjSIP client, or an empty client if the
 * native library will not load. disconnect and shutdown tear the executor down, and while none
 * exists, muting and device updates are skipped. startTransmitting and stopTransmitting unmute and
 * mute the capture device, optionally after a proceed tone. A MicManager started in the
 * constructor reports USB PTT devices and button presses back here. The chosen device's vendor and
 * product ids are kept in preferences, and each press or release is passed to the selected
 * incident's audioTransmission.
 */
package net.dalnovan.iws_desktop_context.context.impl;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.dalnovan.commons.data.AudioType;
import net.dalnovan.commons.xml.message.client.SipAddrReceived;
import net.dalnovan.iws_desktop_context.backend.event.PttDeviceEvent;
import net.dalnovan.iws_desktop_context.backend.event.SipErrorEvent;
import net.dalnovan.iws_desktop_context.backend.eventbus.EventHandler;
import net.dalnovan.iws_desktop_context.backend.sip.EmptySipClient;
import net.dalnovan.iws_desktop_context.backend.sip.PjSipClient;
import net.dalnovan.iws_desktop_context.backend.sip.SipClient;
import net.dalnovan.iws_desktop_context.backend.sip.SipError;
import net.dalnovan.iws_desktop_context.backend.sip.SipExecutor;
import net.dalnovan.iws_desktop_context.backend.sound.AudioDevice;
import net.dalnovan.iws_desktop_context.backend.sound.SoundPlayer;
import net.dalnovan.iws_desktop_context.backend.sound.SoundPlayerFactory;
import net.dalnovan.iws_desktop_context.context.AudioManager;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;
import net.dalnovan.iws_desktop_context.context.PreferenceManager;
import net.dalnovan.iws_desktop_context.context.RuntimeManager;
import net.dalnovan.iws_desktop_context.context.SoundFile;
import net.dalnovan.iws_desktop_context.context.extra.Talker;
import net.dalnovan.iws_desktop_context.context.extra.UsbPttInfo;
import net.dalnovan.usb_controller.DeviceListener;
import net.dalnovan.usb_controller.DevicePttListener;
import net.dalnovan.usb_controller.MicManager;
import net.dalnovan.usb_controller.MicMangerFactory;
import net.dalnovan.usb_controller.hid.DeviceWrapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class AudioManagerImpl implements AudioManager, DeviceListener, DevicePttListener {
    private final static Log LOGGER = LogFactory.getLog(AudioManagerImpl.class);

    private final EdgeContext mEdgeContext;
    private final RuntimeManager mRuntimeManager;
    private final EventHandler mEventHandler;
    private final PreferenceManager mPreferenceManager;
    /**
     * Started in the constructor with this object as its listener, so device add and remove
     * callbacks can arrive as soon as construction finishes, before any connect.
     */
    private MicManager mMicManager;

    /**
     * Null before the first connect, after disconnect or shutdown, and after a connect with a null
     * address; every use in this class checks for null first.
     */
    private SipExecutor mSipExecutor;
    /**
     * Volatile because it is read again inside the sound-complete listener registered in
     * startTransmitting, apart from the call that set it.
     */
    private volatile boolean mIsTransmitting;

    /**
     * Cached so connect can apply the current choices to a newly built executor; either may still
     * be null if never set.
     */
    private AudioDevice mSelectedCaptureDevice;
    private AudioDevice mSelectedPlaybackDevice;
    /**
     * Incident that receives audioTransmission calls for PTT presses, with mIncidentAudio as the
     * audio type; null when none is selected or it was cleared.
     */
    private IncidentContext mIncidentContext;
    private AudioType mIncidentAudio;

    // USB PTT stuff
    private DeviceWrapper mOpenedPttDevice;
    /**
     * Last state reported by onPushed, used to send a closing false when the incident or the
     * device changes while the button is held; mOpenedPttDevice is the device currently opened
     * through the MicManager, or null.
     */
    private boolean mIsPttPushed;

    public AudioManagerImpl(EdgeContext edgeContext, RuntimeManager runtimeManager, EventHandler eventHandler, PreferenceManager preferenceManager) {
        mRuntimeManager = runtimeManager;
        mEventHandler = eventHandler;
        mEdgeContext = edgeContext;
        mPreferenceManager = preferenceManager;

        mMicManager = MicMangerFactory.create(this);
        mMicManager.start();
    }

    @Override
    public void connect(SipAddrReceived sipAddr) {
        LOGGER.debug("Audio manager connecting...");
        // Any previous executor is destroyed and awaited first, so a repeated connect replaces the
        // session rather than leaving the old client running.
        waitForDestroy();

        LOGGER.debug("Connecting SIP client...");

        // With a null address the method only tears down, leaving mSipExecutor null, so it then
        // behaves like disconnect.
        if (sipAddr != null) {
            LOGGER.debug("SIP address is: " + sipAddr.getSipUri());
            LOGGER.debug("SIP transport is: " + sipAddr.getTransportType());

            SipClient sipClient;
            try {
                sipClient = new PjSipClient(sipAddr.getLocalAddress(), mRuntimeManager.getLogFile());
            } catch (UnsatisfiedLinkError e) {
                LOGGER.error("Unable to load PjSIP", e);
                mEventHandler.sendEvent(new SipErrorEvent(SipError.AUDIO_LIBRARY_NOT_LOADED));
                sipClient = new EmptySipClient();
            }
            mSipExecutor = new SipExecutor(sipClient);

            mSipExecutor.connect(sipAddr.getSipUri());
            // Reapplies the cached device choices, since setCaptureDevice and setPlaybackDevice
            // may have run while no executor existed.
            mSipExecutor.setAudioDevices(mSelectedCaptureDevice, mSelectedPlaybackDevice);
        }

        LOGGER.debug("Audio manager connection complete");
    }

    @Override
    public void disconnect() {
        LOGGER.debug("Audio manager is disconnecting...");
        waitForDestroy();
    }

    @Override
    public void shutdown() {
        LOGGER.debug("Audio manager is shutting down");
        waitForDestroy();
        if (mMicManager != null) {
            mMicManager.shutdown();
        }

        LOGGER.debug("Audio manager shutdown complete");
    }

    /**
     * Destroys the executor and blocks the calling thread until the destroy callback counts the
     * latch down from 1 to 0. An interrupt ends the wait early with a warning; in both cases the
     * field is set to null afterwards.
     */
    private void waitForDestroy() {
        if (mSipExecutor != null) {
            CountDownLatch latch = new CountDownLatch(1);
            mSipExecutor.destroy(result -> latch.countDown());
            try {
                latch.await();
            } catch (InterruptedException e) {
                LOGGER.warn("Interrupted waiting for SIP to destroy");
            }
            mSipExecutor = null;
        }
    }

    @Override
    public void stopTransmitting() {
        // Does nothing in a local EPSW runtime or with no executor, and mutes only on a
        // true-to-false change of mIsTransmitting, so repeated calls mute once.
        if (!mRuntimeManager.isLocalEpswRuntime() && mSipExecutor != null) {
            if (mIsTransmitting) {
                mIsTransmitting = false;
                LOGGER.debug("Muting Sip client");
                muteCaptureDevice(true);
            }
        }
    }

    @Override
    public void startTransmitting() {
        if (!mRuntimeManager.isLocalEpswRuntime()) {
            if (!mIsTransmitting) {
                // Set before the tone starts so that a stopTransmitting during the tone clears it;
                // the completion listener checks the flag again and leaves the microphone muted in
                // that case.
                mIsTransmitting = true;
                // When the proceed tone is muted, the capture device is unmuted at once instead of
                // after the tone.
                if (!mEdgeContext.isProceedToneMute()) {
                    SoundPlayer player = SoundPlayerFactory.create();
                    player.addSoundCompleteListener(() -> {
                        if (mIsTransmitting) {
                            LOGGER.debug("Unmuting Sip client");
                            muteCaptureDevice(false);
                        }
                    });

                    player.startPlaying(mRuntimeManager.getSoundFile(SoundFile.AUDIO_MOTO_SOUND), false, mEdgeContext.getProceedToneVolume());
                } else {
                    LOGGER.debug("Unmuting Sip client");
                    muteCaptureDevice(false);
                }
            }
        }

    }

    @Override
    public void onEndpointTalking(Talker talker) {

    }

    @Override
    public void onEndpointStoppedTalking(Talker talker) {

    }

    @Override
    public void setPlaybackDevice(AudioDevice audioDevice) {
        // keep our current copy
        mSelectedPlaybackDevice = audioDevice;

        // The choice is stored even with no executor so connect can apply it later; capture and
        // playback are always sent together.
        if (mSipExecutor != null) {
            mSipExecutor.setAudioDevices(mSelectedCaptureDevice, mSelectedPlaybackDevice);
        }
    }

    @Override
    public void setCaptureDevice(AudioDevice audioDevice) {
        // keep our current copy
        mSelectedCaptureDevice = audioDevice;

        if (mSipExecutor != null) {
            mSipExecutor.setAudioDevices(mSelectedCaptureDevice, mSelectedPlaybackDevice);
        }
    }

    @Override
    public synchronized void setSelectedIncident(IncidentContext context, AudioType audioType) {
        // If the button is held, the old incident is told transmission stopped before the switch;
        // the new incident gets no true until onPushed reports the next press.
        if (mIsPttPushed && mIncidentContext != null) {
            mIncidentContext.audioTransmission(mIncidentAudio, false);
        }
        mIncidentContext = context;
        mIncidentAudio = audioType;
    }

    @Override
    public synchronized void clearIncident(IncidentContext incidentContext) {
        // Matches by the contained incident compared with equals, not by context identity; a
        // context for a different incident leaves the selection untouched.
        if ((mIncidentContext != null) && mIncidentContext.getIncident().equals(incidentContext.getIncident())) {
            if(mIsPttPushed) {
                mIncidentContext.audioTransmission(mIncidentAudio, false);
            }
            mIncidentContext = null;
        }
    }

    @Override
    public List<DeviceWrapper> getPttDevices() {
        return mMicManager.getAvailablePttDevices();
    }

    @Override
    public synchronized void selectPttDevice(DeviceWrapper deviceWrapper) {
        selectPttDevice(deviceWrapper, true);
    }

    @Override
    public synchronized boolean isPttDeviceSelected(DeviceWrapper wrapper) {
        // Devices count as the same when vendor and product ids match, so two units of the same
        // model are treated as one here.
        return (mOpenedPttDevice != null) &&
                (mOpenedPttDevice.getDevice().getVendorId() == wrapper.getDevice().getVendorId())
                && (mOpenedPttDevice.getDevice().getProductId() == wrapper.getDevice().getProductId());
    }

    private void muteCaptureDevice(boolean mute) {
        if (mSipExecutor != null) {
            mSipExecutor.muteCaptureDevice(mute);
        }
    }

    protected boolean isTransmitting() {
        return mIsTransmitting;
    }

    /**
     * USB mic events
     */

    @Override
    public synchronized void onDeviceAdded(DeviceWrapper deviceWrapper) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("New USB PTT device attached: " + deviceWrapper.getProduct());
        }
        // A PttDeviceEvent with true announces the attach; the refresh may then switch the opened
        // device to the saved one if it just appeared.
        mEventHandler.sendEvent(new PttDeviceEvent(deviceWrapper, true));
        refreshSelectedUsbPttDevice();
    }

    @Override
    public synchronized void onDeviceRemoved(DeviceWrapper deviceWrapper) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("USB PTT device removed: " + deviceWrapper.getProduct());
        }
        mEventHandler.sendEvent(new PttDeviceEvent(deviceWrapper, false));
        // Forgetting the removed device lets the refresh open another available one; the removed
        // device is not passed to closeDevice.
        if (isPttDeviceSelected(deviceWrapper)) {
            mOpenedPttDevice = null;
        }
        refreshSelectedUsbPttDevice();
    }

    @Override
    public synchronized void onPushed(DeviceWrapper deviceWrapper, boolean isPushed) {
        // Stored even with no incident selected, so a later incident change can still end an
        // active transmission.
        mIsPttPushed = isPushed;
        if (mIncidentContext != null) {
            mIncidentContext.audioTransmission(mIncidentAudio, isPushed);
        }
    }

    /**
     * Prefers the device whose ids are saved in preferences. Otherwise it falls back to the first
     * available device without saving it, so the saved choice survives and is picked again once
     * that device is plugged back in. With no devices at all, the current selection is kept.
     */
    private void refreshSelectedUsbPttDevice() {

        boolean successfulSelection = false;

        UsbPttInfo info = loadUsbPttDevice();
        if (info != null) {
            List<DeviceWrapper> deviceWrappers = mMicManager.getAvailablePttDevices();

            for (DeviceWrapper deviceWrapper : deviceWrappers) {
                if (deviceWrapper.getDevice().getProductId() == info.getProductId()
                        && deviceWrapper.getDevice().getVendorId() == info.getVendorId()) {
                    selectPttDevice(deviceWrapper, true);
                    successfulSelection = true;
                    break;
                }
            }
        }

        if (!successfulSelection) {
            List<DeviceWrapper> deviceWrappers = mMicManager.getAvailablePttDevices();
            if (deviceWrappers.size() > 0) {
                LOGGER.info("No available saved USB PTT device, using first available...");
                selectPttDevice(deviceWrappers.get(0), false);
            }
        }
    }

    /**
     * Optionally saves the device's ids, then opens the device when nothing is open. When a
     * different model is open, it ends any active transmission, closes the old device and opens
     * the new one; if the ids already match, nothing is reopened.
     */
    private synchronized void selectPttDevice(DeviceWrapper deviceWrapper, boolean save) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Setting selected PTT device as: " + deviceWrapper.getProduct() + ", saving: " + save);
        }

        // save it for later
        if (save) {
            saveUsbPttDevice(new UsbPttInfo(deviceWrapper.getDevice().getVendorId(), deviceWrapper.getDevice().getProductId()));
        }

        if (mOpenedPttDevice == null) {
            mOpenedPttDevice = deviceWrapper;
            mMicManager.openDevice(deviceWrapper, this);

        } else {
            if (mOpenedPttDevice.getDevice().getVendorId() != deviceWrapper.getDevice().getVendorId()
                    || mOpenedPttDevice.getDevice().getProductId() != deviceWrapper.getDevice().getProductId()) {

                // first dump the last pushed state, we are changing devices
                if (mIncidentContext != null && mIsPttPushed) {
                    mIncidentContext.audioTransmission(mIncidentAudio, false);
                }

                mMicManager.closeDevice(mOpenedPttDevice);
                mOpenedPttDevice = deviceWrapper;
                mMicManager.openDevice(deviceWrapper, this);
            }
        }
    }

    /**
     * Returns null unless both preferences exist and parse as decimal integers; a value such as
     * "0x1A" fails Integer.parseInt and is only logged.
     */
    private UsbPttInfo loadUsbPttDevice() {
        String product = mPreferenceManager.getPreference("configuration", "usb.ptt.product.id");
        String vendor = mPreferenceManager.getPreference("configuration", "usb.ptt.vendor.id");

        UsbPttInfo usbPttInfo = null;
        if (product != null && vendor != null) {
            try {
                usbPttInfo = new UsbPttInfo(Integer.parseInt(vendor), Integer.parseInt(product));
            } catch (NumberFormatException e) {
                if (LOGGER.isErrorEnabled()) {
                    LOGGER.error("Unable to convert USB PTT device into integers. vendor: " + vendor + " produce: " + product);
                }
            }
        }
        return usbPttInfo;
    }

    private void saveUsbPttDevice(UsbPttInfo usbPttDevice) {
        // Ids are stored as decimal strings, e.g. vendor 1133 becomes "1133", the form
        // loadUsbPttDevice parses back.
        mPreferenceManager.setPreference("configuration", "usb.ptt.vendor.id", usbPttDevice.getVendorId() + "");
        mPreferenceManager.setPreference("configuration", "usb.ptt.product.id", usbPttDevice.getProductId() + "");
    }
}
