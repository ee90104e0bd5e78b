/*
 * Drives one SIP voice call through the pjsua2 JNI binding. initialize creates and starts a pjsip
 * endpoint with a UDP transport bound to the given local address. connect then creates an account
 * and places a call, whose onCallActive callback returns the call's audio media. The mute and
 * device methods route audio between that media and the devices held by the endpoint's
 * AudDevManager. Teardown has two levels: cleanupCall frees the call and account, and
 * cleanupEndpoint frees everything including the endpoint, so initialize must run again after it.
 */
package net.dalnovan.iws_desktop_context.backend.sip;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import net.dalnovan.iws_desktop_context.backend.sound.AudioDevice;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AccountMediaConfig;
import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioDevInfo;
import org.pjsip.pjsua2.AudioDevInfoVector;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_transport_type_e;

public class PjSipClient implements SipClient, PjSipCall.CallMediaListener {

    private final static Log LOGGER = LogFactory.getLog(PjSipClient.class);

    // Load the pjsua2 JNI library from the configured library path
    static {
        // Runs once, when the class is first initialized; a failed load throws
        // UnsatisfiedLinkError there, so no instance is ever created.
        JniLibraryLoader.loadLibrary("pjsua2");
        LOGGER.debug("pjsip loaded successfully");
    }

    private final InetAddress mLocalIP;
    /**
     * Shared by makeCall and by hangup in cleanupCall.
     */
    private CallOpParam mCallOpParam = new CallOpParam(true);
    private Account mAccount;
    private Endpoint mEndpoint;
    private AccountMediaConfig mAccountMediaConfig;
    private TransportConfig mTransportConfig;
    private Call mCall;
    private AccountConfig mAccountConfig;
    private EpConfig mEpConfig;
    private AudDevManager mAudioDevManager;

    /**
     * Null until onCallActive fires; the mute methods use it to tell whether a call's media exists
     * yet.
     */
    private AudioMedia mCallAudioMedia;

    private String mLogFile;

    /**
     * Creates the SIP client.
     *
     * @param localIPAddress Network adapter to use
     * @param logFile File pjsip writes its log to
     */
    public PjSipClient(final InetAddress localIPAddress, final String logFile) throws UnsatisfiedLinkError {
        mLocalIP = localIPAddress;

        mLogFile = logFile;
    }

    @Override
    public void initialize() {
        try {
            // Setup endpoint
            mEndpoint = new Endpoint();
            // libCreate must come before libInit, and libInit before transport creation and
            // libStart.
            mEndpoint.libCreate();
            mEpConfig = new EpConfig();
            // Setup log file
            File file = new File(mLogFile);
            LogConfig lc = new LogConfig();
            // The file log and the console log both use level 4.
            lc.setLevel(4);
            lc.setConsoleLevel(4);

            lc.setFilename(file.getAbsolutePath());
            mEpConfig.setLogConfig(lc);
            // Start endpoint library
            mEndpoint.libInit(mEpConfig);

            // Setup and create media transport
            mTransportConfig = new TransportConfig();
            // Port 0 lets the system choose a free local port; only the bound address is fixed.
            mTransportConfig.setPort(0);
            mTransportConfig.setBoundAddress((mLocalIP.getHostAddress()));
            mEndpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, mTransportConfig);
            // Registers the thread that runs initialize with pjlib. SipExecutor runs this and
            // every later call on that one thread.
            mEndpoint.libRegisterThread(Thread.currentThread().getName());
            mEndpoint.libStart();
            mAudioDevManager = mEndpoint.audDevManager();
        } catch (Exception e) {
            LOGGER.error("Failed to initialize pjsip endpoint", e);
            // A partly built endpoint is freed here. That nulls mAudioDevManager, so the mute and
            // device methods then return without acting.
            cleanupEndpoint();
        }
    }

    @Override
    public void connect(final String uri) {
        LOGGER.debug("Starting pjsip call...");
        try {
            // Hangs up and frees any previous call and account before new objects replace the
            // fields.
            cleanupCall();
            // set up the call
            mAccountMediaConfig = new AccountMediaConfig();
            mAccountMediaConfig.setTransportConfig(mTransportConfig);
            mAccountConfig = new AccountConfig();
            mAccountConfig.setMediaConfig(mAccountMediaConfig);
            mAccountConfig.setIdUri("100:" + mLocalIP.getHostAddress());

            mAccount = new PjSipAccount();
            mAccount.create(mAccountConfig);

            // Connect sip to no audio devices first to ensure another SIP connection is not currently grabbing devices.
            // Audio devices will be set and connected after the call is completely initialized, see onCallActive()
            mAudioDevManager.setNoDev();

            // Passing this as the listener is how onCallActive later receives the call's audio
            // media.
            mCall = new PjSipCall(mAccount, this);
            mCall.makeCall(uri, mCallOpParam);

        } catch (Exception e) {
            LOGGER.error("Failed to start pjsip call", e);
            // Any failure here tears down the whole endpoint, not only the call, so initialize is
            // needed before the next connect.
            cleanupEndpoint();
        }
    }

    @Override
    public void disconnect() {
        cleanupCall();
    }

    @Override
    public void destroy() {
        cleanupEndpoint();
    }

    /**
     * starts or stops transmitting from the capture audio device to the call
     *
     * @param mute if capture device should be muted
     */
    @Override
    public void muteCaptureDevice(final boolean mute) {
        // Returns quietly before initialize has succeeded or before onCallActive has supplied
        // media.
        if (mAudioDevManager == null || mCallAudioMedia ==  null) return;

        try {
            if (mute) {
                // Capture mutes by cutting the microphone-to-call link; mutePlaybackDevice instead
                // cuts the call-to-speaker link.
                mAudioDevManager.getCaptureDevMedia().stopTransmit(mCallAudioMedia);
            } else {
                mAudioDevManager.getCaptureDevMedia().startTransmit(mCallAudioMedia);
            }
        } catch (Exception e) {
            LOGGER.error("Unable to muteCaptureDevice(" + mute + ") on SIP call", e);
        }
    }

    /**
     * starts or stops transmitting from Sip to playback audio device
     *
     * @param mute if playback device should be muted
     */
    @Override
    public void mutePlaybackDevice(final boolean mute) {
        if (mAudioDevManager == null || mCallAudioMedia ==  null) return;

        try {
            if (mute) {
                mCallAudioMedia.stopTransmit(mAudioDevManager.getPlaybackDevMedia());
            } else {
                mCallAudioMedia.startTransmit(mAudioDevManager.getPlaybackDevMedia());
            }
        } catch (Exception e) {
            LOGGER.error("Unable to mutePlaybackDevice(" + mute + ") on SIP call", e);
        }
    }

    /**
     * Sets the audio capture and playback device
     * @param captureDevice Capture AudioDevice
     * @param playbackDevice Playback Device
     */
    @Override
    public void setAudioDevices(final AudioDevice captureDevice, final AudioDevice playbackDevice) {
        if (mAudioDevManager == null) return;
        try {
            // Releases the current devices before new ids are applied.
            mAudioDevManager.setNoDev();
            // Only the capture lookup refreshes pjsip's device list, so the playback lookup reuses
            // that same fresh list.
            final int captureId = getAudioDeviceId(captureDevice, true);
            final int playbackId = getAudioDeviceId(playbackDevice, false);
            if(captureDevice != null) {
                LOGGER.debug("Setting audio capture device: " + captureDevice.getName() + " - id: " + captureId);
            } else {
                LOGGER.warn("[WARN] setting capture audio device to default");
            }
            if(playbackDevice != null) {
                LOGGER.debug("Setting audio playback device: " + playbackDevice.getName() + " - id: " + playbackId);
            } else {
                LOGGER.warn("[WARN] setting playback audio device to default");
            }
            // A null or unmatched capture device yields -1, which selects the default.
            mAudioDevManager.setCaptureDev(captureId);
            // -1 is the default capture id in pjmedia; the default playback id is -2.
            mAudioDevManager.setPlaybackDev(playbackId < 0 ? -2 : playbackId);
        } catch (Exception e) {
            LOGGER.error("Unable to set playback device", e);
        }
    }

    @Override
    public void onCallActive(final AudioMedia audioMedia) {
        // Storing the media here lets the mute methods act on later calls.
        mCallAudioMedia = audioMedia;
        try {
            // Only call-to-playback audio starts here; the microphone is sent to the call only
            // after muteCaptureDevice(false).
            mCallAudioMedia.startTransmit(mAudioDevManager.getPlaybackDevMedia());
        } catch (Exception e) {
            LOGGER.error("unable to start transmitting on call start", e);
        }
    }

    // Returns the index of the matching pjsip audio device, or -1 if none matches.
    private int getAudioDeviceId(final AudioDevice audioDevice, final boolean refreshList) {
        // -1 is also returned for a null device, no match or an exception.
        int deviceId = -1;
        if (audioDevice == null) return deviceId;
        try {

            if (refreshList) {
                mAudioDevManager.refreshDevs();
            }

            final AudioDevInfoVector devInfoVector = mAudioDevManager.enumDev();

            // Collects every enumerated name, used only in the no-match log message.
            final List<String> stringList = new ArrayList<>();
            for (int i = 0; i < devInfoVector.size(); i++) {
                final AudioDevInfo devInfo = devInfoVector.get(i);
                stringList.add(devInfo.getName());
                // Matches when the requested name contains pjsip's name and the entry has channels
                // in the needed direction. For example, "Headset Microphone (USB Audio)" matches
                // an entry named "USB Audio" with an input count above 0. The first such index in
                // enumeration order wins.
                if (audioDevice.getName().contains(devInfo.getName())) {
                    if ((audioDevice.isCaptureDevice() && devInfo.getInputCount() > 0) ||
                            (audioDevice.isPlaybackDevice() && devInfo.getOutputCount() > 0)) {
                        deviceId = i;
                        break;
                    }
                }

            }

            if (deviceId < 0) {
                LOGGER.error("Could not find match for audio device(" + deviceId + "): " + audioDevice.getName() + " in: " + stringList.toString());
            }
        } catch (Exception e) {
            LOGGER.error("Unable to get devices", e);
        }
        return deviceId;
    }

    private void cleanupCall() {
        try {
            // Only an active call is hung up; an inactive one is still freed below.
            if (mCall != null && mCall.isActive()) {
                LOGGER.debug("Stopping active SIP Call...");
                mCall.hangup(mCallOpParam);
            }
        } catch (Exception e) {
            // The finally block still runs after this return, so the native objects are freed even
            // when hangup throws; the exception itself is dropped.
            return;
        } finally {
            if (mAccountMediaConfig != null) {
                mAccountMediaConfig.delete();
                mAccountMediaConfig = null;
            }
            if (mAccountConfig != null) {
                mAccountConfig.delete();
                mAccountConfig = null;
            }
            if (mAccount != null) {
                mAccount.delete();
                mAccount = null;
            }
            if (mCall != null) {
                mCall.delete();
                mCall = null;
            }
        }
    }

    /**
     * Frees the native objects in dependency order: the call, then the account and its configs,
     * then the transport and endpoint configs and the device manager, with the endpoint last.
     */
    private void cleanupEndpoint() {
        LOGGER.debug("Cleaning up pjsip endpoint...");
        try {
            // hang up the active call
            if (mCall != null && mCall.isActive()) {
                // Uses its own fresh CallOpParam for the hangup.
                mCall.hangup(new CallOpParam(true));
            }
        } catch (Exception e) {
            return;
        } finally {
            if (mCall != null) {
                mCall.delete();
                mCall = null;
            }
            if (mAccount != null) {
                mAccount.delete();
                mAccount = null;
            }
            if (mAccountConfig != null) {
                mAccountConfig.delete();
                mAccountConfig = null;
            }
            if (mAccountMediaConfig != null) {
                mAccountMediaConfig.delete();
                mAccountMediaConfig = null;
            }
            if (mTransportConfig != null) {
                mTransportConfig.delete();
                mTransportConfig = null;
            }
            if (mEpConfig != null) {
                mEpConfig.delete();
                mEpConfig = null;
            }
            if (mAudioDevManager != null) {
                mAudioDevManager.delete();
                mAudioDevManager = null;
            }
            if (mEndpoint != null) {
                mEndpoint.delete();
                mEndpoint = null;
            }
        }
    }
}
