/*
 * Wraps a single pjsua2 Endpoint with one TLS transport, one account and a PjsipCallManager, and
 * exposes call, mute, volume and device controls that mostly forward to that manager or return a
 * fixed default when it is null. initialize stores the configs, optionally sizes a direct video
 * buffer, builds the endpoint and posts a SipInitializedEvent carrying the success flag. A
 * single-thread executor started in the constructor polls the host's addresses about every 5
 * seconds; on a change it runs reset on the Rx scheduler and waits for it, and reset tears down
 * and rebuilds the endpoint and redials the calls the manager reports. Requested audio and video
 * devices are remembered so every rebuilt endpoint reapplies them.
 */
package net.dalnovan.client.pjsipwrapper.pjsip;

import io.reactivex.Scheduler;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.dalnovan.client.pjsipwrapper.AudioDevice;
import net.dalnovan.client.pjsipwrapper.VideoDevice;
import net.dalnovan.client.pjsipwrapper.VideoDirection;
import net.dalnovan.client.pjsipwrapper.VideoWindowConfigurer;
import net.dalnovan.client.pjsipwrapper.config.LoggerConfig;
import net.dalnovan.client.pjsipwrapper.config.PlatformConfig;
import net.dalnovan.client.pjsipwrapper.config.StunTurnConfig;
import net.dalnovan.client.pjsipwrapper.config.TlsKeyConfig;
import net.dalnovan.client.pjsipwrapper.config.VideoConfig;
import net.dalnovan.client.pjsipwrapper.event.SipEventsManager;
import net.dalnovan.client.pjsipwrapper.event.SipInitializedEvent;

import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioDevInfo;
import org.pjsip.pjsua2.AudioDevInfoVector2;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.MediaFormatVideo;
import org.pjsip.pjsua2.VidCodecParam;
import org.pjsip.pjsua2.VidDevManager;
import org.pjsip.pjsua2.VideoDevInfo;
import org.pjsip.pjsua2.VideoDevInfoVector2;
import org.pjsip.pjsua2.pjsip_transport_type_e;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type handles calls using Pjsip
 */
class PjsipContext {
    private static final Logger LOG = LoggerFactory.getLogger(PjsipContext.class);

    /**
     * The only codec that setVideoQuality, setDeviceOrientation and printCodecParams read or
     * write; initializeEndpoint instead walks every configured VideoConfig.
     */
    private static final String CODEC_ID = "H264";
    /**
     * Forced as the encoder MTU on every configured codec at init and on CODEC_ID in
     * setDeviceOrientation.
     */
    private static final long MTU = 800;
    /**
     * Static, so it is shared by every instance and by getEndpoint; delete sets it to null, so
     * getEndpoint returns null between a teardown and the next initializeEndpoint.
     */
    private static Endpoint mEndpoint;
    private final Scheduler mScheduler;
    /**
     * Null before initialize, after delete and after a failed init; almost every forwarding method
     * checks it and falls back to a default.
     */
    private PjsipCallManager mCallManager;
    /**
     * Holds the optional local address; it is read only when initializeEndpoint builds the
     * transport config, so a new value takes effect at the next build or reset.
     */
    private String mClientAOR;
    private PjsipEpConfig mEpConfig;
    private PjsipAccount mAccount;
    private PjsipAccountConfig mAccountConfig;
    private PjsipTransportConfig mTransportConfig;
    /**
     * Survives delete(false), so a rebuilt call manager receives the same headers; only
     * delete(true) frees it.
     */
    private PjsipHeaderVector mHeaders;
    private SipEventsManager mEventMgr;
    /**
     * Updated and read only by setDeviceOrientation; initializeEndpoint does not reapply it.
     */
    private int mDeviceOrientation = 4;

    private StunTurnConfig mStunTurnConfig;
    private LoggerConfig mLoggerConfig;
    private TlsKeyConfig mTlsKeyConfig;

    private AudDevManager mAudioDevManager;
    private VidDevManager mVideoDevManager;
    private List<VideoConfig> mVideoConfigs;
    /**
     * True when the last setAudioDevices found no capture device; it picks the value passed to
     * setSndDevMode.
     */
    private boolean mSpeakerOnlyAudio;
    /**
     * Sorted address strings captured at the last initializeEndpoint; the poll and reset compare a
     * fresh lookup against it.
     */
    private List<String> mActiveIp;
    private ScheduledExecutorService mExecutor;
    /**
     * Direct buffer sized in initialize and handed to the endpoint on every init; null unless the
     * platform config asks for a shared buffer.
     */
    private ByteBuffer mVideoBuffer;
    private PlatformConfig mPlatformConfig;

    private VideoWindowConfigurer mVideoWindowConfigurer;

    /**
     * The four desired-device fields keep what the caller asked for even when no device manager
     * exists yet, so initializeEndpoint can reapply them.
     */
    private AudioDevice mDesiredCaptureDevice;
    private AudioDevice mDesiredPlaybackDevice;

    private VideoDevice mDesiredCaptureVideo;
    private VideoDevice mDesiredRenderVideo;
    /**
     * Time the last poll finished; it starts at 0, so the first tick always runs the check.
     */
    private long mLastIpCheck;

    public PjsipContext(Scheduler scheduler) {
        LOG.debug("Create PjsipContext");
        mScheduler = scheduler;
        // The poll starts at construction, before initialize; at that point reset returns early
        // because mCallManager is null, so nothing is rebuilt until an endpoint exists.
        mExecutor = Executors.newSingleThreadScheduledExecutor();
        mExecutor.scheduleAtFixedRate(
                () -> {
                    //check the ip addresses at most every 5 seconds
                    if (System.currentTimeMillis() < mLastIpCheck + 5000)
                        return;

                    List<String> ip = getCurrentIp();

                    // A null lookup never triggers a reset; before the first init mActiveIp is
                    // null, so any successful lookup counts as a change.
                    if (ip != null && !ip.equals(mActiveIp)) {
                        LOG.trace("Detected ip addr change. Resetting pjsip endpoint.");

                        // Completed only after reset returns; if reset throws, complete is never
                        // reached and the wait below ends at its timeout.
                        CompletableFuture future = new CompletableFuture();

                        //run the reset on the scheduler
                        mScheduler.createWorker().schedule(
                                () -> {
                                    reset();
                                    future.complete(true);
                                });

                        //wait for the reset to finish
                        try {
                            // Blocks the only executor thread for up to 60 s; scheduleAtFixedRate
                            // never overlaps runs, so later ticks are delayed rather than run
                            // concurrently.
                            future.get(60, TimeUnit.SECONDS);
                        } catch (TimeoutException e) {
                            LOG.warn("Timed out waiting for pjsip reset");
                        } catch (Exception e) {
                            LOG.error("Error waiting for pjsip reset.", e);
                        }
                    }
                    // Stamped after the wait, so the spacing is counted from the end of a reset.
                    mLastIpCheck = System.currentTimeMillis();
                },0, 5, TimeUnit.SECONDS);
    }

    /**
     * returns the static Endpoint instance
     *
     * @return Endpoint
     */
    static Endpoint getEndpoint() {
        return mEndpoint;
    }

    /**
     * Gets video buffer.
     *
     * @return the video buffer
     */
    public ByteBuffer getVideoBuffer() {
        return mVideoBuffer;
    }

    /**
     * Initialize.
     *
     * @param sipEventsManager      the sip events manager
     * @param stunTurnConfig        the stun turn config
     * @param tlsKeyConfig          the tls key config
     * @param loggerConfig          the logger config
     * @param videoConfigs          the video configs
     * @param platformConfig        the platform config
     * @param videoWindowConfigurer the video window configurer
     */
    public void initialize(SipEventsManager sipEventsManager, StunTurnConfig stunTurnConfig, TlsKeyConfig tlsKeyConfig, LoggerConfig loggerConfig, List<VideoConfig> videoConfigs, PlatformConfig platformConfig, VideoWindowConfigurer videoWindowConfigurer) {
        mTlsKeyConfig = tlsKeyConfig;
        mLoggerConfig = loggerConfig;
        mEventMgr = sipEventsManager;
        mStunTurnConfig = stunTurnConfig;
        mVideoConfigs = videoConfigs;
        mPlatformConfig = platformConfig;
        mVideoWindowConfigurer = videoWindowConfigurer;
        long maxWidth = 0;
        long maxHeight = 0;
        for (VideoConfig vc : videoConfigs) {
            maxWidth = Math.max(maxWidth, vc.getEncFmt().getWidth());
            maxHeight = Math.max(maxHeight, vc.getEncFmt().getHeight());
            maxWidth = Math.max(maxWidth, vc.getDecFmt().getWidth());
            maxHeight = Math.max(maxHeight, vc.getDecFmt().getHeight());
        }

        if(platformConfig.configureSharedByteBuffer())
            mVideoBuffer = ByteBuffer.allocateDirect((int)(maxWidth * maxHeight * 4));

        // The event carries initializeEndpoint's result; false means the init failed and
        // delete(true) has already stopped the address poll.
        mEventMgr.postEvent(new SipInitializedEvent(initializeEndpoint()));
    }

    /**
     * Sets headers to be sent with the call
     *
     * @param headers
     */
    synchronized void setHeaders(Map<String, String> headers) {
        // A new vector is built and swapped in; with a manager it is pushed at once, otherwise it
        // is stored for the next PjsipCallManager built by initializeEndpoint.
        PjsipHeaderVector pjsipHeaderVector = new PjsipHeaderVector();
        for (Map.Entry<String, String> entry : headers.entrySet())
            pjsipHeaderVector.add(entry.getKey(), entry.getValue());
        mHeaders = pjsipHeaderVector;
        if (mCallManager != null)
            mCallManager.setCallOpParam(mHeaders);
    }

    /**
     * Sets optional local ip address
     *
     * @param localIp the local ip
     */
    void setOptionalLocalIp(final String localIp) {
        mClientAOR = localIp;
    }

    /**
     * makes a call
     *
     * @param uri           call
     * @param playbackMuted
     * @param playbackLevel
     */
    void makeCall(String uri, boolean playbackMuted, float playbackLevel) {
       // Dials only when a manager exists and the uri has no established call; a null result (no
       // manager) is treated as not established, but the null check on mCallManager still blocks
       // the dial.
       Boolean isEstablished = isCallEstablished(uri);
        if (mCallManager != null && (isEstablished == null || !isEstablished))
            mCallManager.makeAudioCall(uri, playbackMuted, playbackLevel);
    }

    /**
     * makes a video call
     *
     * @param uri call
     */
    void makeVideoCall(String uri, VideoDirection videoDirection) {
        // Same guard as makeCall, so redialing an established uri is a no-op.
        Boolean isEstablished = isCallEstablished(uri);
        if (mCallManager != null && (isEstablished == null || !isEstablished))
            mCallManager.makeVideoCall(uri, videoDirection);
    }

    /**
     * Reconnect.
     *
     * @param uri   the uri
     * @param force the force
     */
    void reconnect(String uri, boolean force) {
        if (mCallManager != null)
            mCallManager.reconnect(uri, force);
    }

    void reconnectAllAudio() {
        if (mCallManager != null)
            mCallManager.reconnectAllAudio();
    }

    /**
     * Sets the video quality.
     *
     * @param w    the width
     * @param h    the height
     * @param fps  the frames per second
     * @param avgB the average bits per second
     */
    void setVideoQuality(long w, long h, int fps, long avgB) {
        try {
            // Starts from the endpoint's current H264 parameters and overwrites only encoder
            // width, height, fps numerator and average bit rate; any exception, including one from
            // a missing endpoint, is logged and the parameters stay unchanged.
            VideoConfig vc = new VideoConfig(CODEC_ID, mEndpoint.getVideoCodecParam(CODEC_ID));
            vc.getEncFmt().setWidth(w);
            vc.getEncFmt().setHeight(h);
            vc.getEncFmt().setFpsNum(fps);
            vc.getEncFmt().setAvgBps(avgB);
            mEndpoint.setVideoCodecParam(CODEC_ID, vc);
            printCodecParams();
        }catch (Exception e) {
            LOG.error("Error setting Video Quality parameters", e);
        }
    }

    /**
     * Determines whether a call is established
     *
     * @param uri
     * @return true if a call is establish or false
     */
    Boolean isCallEstablished(String uri) {
        // Tri-state result: null when there is no manager, so callers can tell "unknown" from "not
        // established".
        if (mCallManager != null)
            return mCallManager.isCallEstablished(uri);
        return null;
    }

    /**
     * Hangup.
     *
     * @param uri       the uri
     * @param terminate the terminate
     */
    void hangup(String uri, boolean terminate) {
        if (mCallManager != null)
            mCallManager.hangup(uri, terminate);
    }

    /**
     * Mutes capture.
     *
     * @param uri  the uri
     * @param mute the mute
     */
    void muteCapture(String uri, boolean mute) {
        if (mCallManager != null)
            mCallManager.muteCapture(uri, mute);
    }

    /**
     * Determines whether to capture is muted
     *
     * @param uri the uri
     * @return true if muted, false otherwise
     */
    boolean isCaptureMuted(String uri) {
        if (mCallManager != null)
            return mCallManager.isCaptureMuted(uri);
        return false;
    }

    /**
     * Mutes playback.
     *
     * @param uri  the uri
     * @param mute the mute
     */
    void mutePlayback(String uri, boolean mute) {
        if (mCallManager != null)
            mCallManager.mutePlayback(uri, mute);
    }

    /**
     * Determines whether to playback is muted
     *
     * @param uri the uri
     * @return true if muted, false otherwise
     */
    boolean isPlaybackMuted(String uri) {
        // Also returns false for a null uri, which isCaptureMuted does not check.
        if (uri != null && mCallManager != null)
            return mCallManager.isPlaybackMuted(uri);
        return false;
    }


    /**
     * Gets call status.
     *
     * @param uri the uri
     * @return the call status
     */
    public CallStatus getCallStatus(String uri) {
        // With no manager every uri reports DISCONNECTED.
        if (mCallManager == null)
            return CallStatus.DISCONNECTED;

        return mCallManager.getCallStatus(uri);
    }

    /**
     * Gets the current ip address
     *
     * @return the ip address
     */
    public List<String> getCurrentIp() {
        try {
            final InetAddress inet = InetAddress.getLocalHost();
            final InetAddress[] Ips = InetAddress.getAllByName(inet.getCanonicalHostName());
            if (Ips != null && Ips.length > 0) {
                List<String> ipStrings = new ArrayList(Ips.length);
                for (InetAddress ip : Ips)
                    ipStrings.add(ip.getHostAddress());
                ipStrings.sort(Comparator.naturalOrder());
                return ipStrings;
            }
        } catch (UnknownHostException e) {
            LOG.error("Failed to get ip");
        }
        // Null on a failed lookup or an empty address array, which callers treat as "no network"
        // rather than as a change.
        return null;
    }

    void reset() {
        // Nothing to rebuild before a successful init or after delete.
        if (mCallManager == null || mEndpoint == null)
            return;

        List<String> ip = getCurrentIp();
        // With no addresses it keeps the current endpoint; the next poll tick retries.
        if (ip == null) {
            LOG.debug("No internet for sip calls... will retry again");
            return;
        }

        // Unchanged addresses: the endpoint is kept and only the calls the manager lists for
        // reconnection are redialed, by video when the saved state has a direction other than ANY,
        // else by audio with the saved mute flag and level.
        if (ip.equals(mActiveIp)) {
            LOG.debug("Same ip address. Checking sip calls.");
            Map<String, CallState> calls = mCallManager.getCallsToReconnect();
            for (Map.Entry<String, CallState> entry : calls.entrySet()) {
                if (entry.getValue() != null && entry.getValue().getVideoDirection() != VideoDirection.ANY)
                    makeVideoCall(entry.getKey(), entry.getValue().getVideoDirection());
                else
                    makeCall(entry.getKey(), entry.getValue().isPlaybackMuted(), entry.getValue().getPlaybackLevel());
            }
            return;
        }

        // Captured before teardown because deleteAllCalls and delete discard the manager that
        // tracks these calls.
        final Map<String, CallState> calls = mCallManager.getCallsToReconnect();

        //delete all calls, pausing between the teardown steps
        mCallManager.deleteAllCalls(false);
        try {
            Thread.sleep(250);
            delete(false);
            Thread.sleep(250);
            LOG.debug("Available ip addresses are: " + ip);
            // Also refreshes mActiveIp; its result is ignored, and if it fails mCallManager stays
            // null, so the redial loop's makeCall and makeVideoCall do nothing.
            initializeEndpoint();

            LOG.debug("Reconnecting all sip calls.");
            for (Map.Entry<String, CallState> entry : calls.entrySet()) {
                CallState state = entry.getValue();
                VideoDirection dir = state.getVideoDirection();
                // Redial goes through makeCall and makeVideoCall, which skip any uri the new
                // manager already reports as established.
                if (dir != null && dir != VideoDirection.ANY)
                    makeVideoCall(entry.getKey(), dir);
                else
                    makeCall(entry.getKey(), state.isPlaybackMuted(), state.getPlaybackLevel());
            }
        } catch (Exception e) {
            // Also catches an interrupt during the sleeps, which then ends the rebuild.
            LOG.error("Failed to reinitialize pjsip", e);
        }
    }

    void delete(boolean full) {
        // Releases the manager, account, account config, transport config, endpoint and endpoint
        // config in that order, nulling each so a repeat call skips it; an exception in any step
        // is logged at debug and the remaining steps are skipped.
        LOG.debug("Deleting PjSip Context...");
        try {
            if (mCallManager != null) {
                mCallManager.delete();
                mCallManager = null;
            }

            if (mAccount != null) {
                mAccount.delete();
                mAccount = null;
            }

            if (mAccountConfig != null) {
                mAccountConfig.delete();
                mAccountConfig = null;
            }

            if (mTransportConfig != null) {
                mTransportConfig.delete();
                mTransportConfig = null;
            }

            if (mEndpoint != null) {
                LOG.debug("Deleting PjSip Endpoint...");
                mEndpoint.delete();
                mEndpoint = null;
                LOG.debug("Endpoint deleted");
            }

            if (mEpConfig != null) {
                mEpConfig.delete();
                mEpConfig = null;
            }

            // Only a full delete stops the address poll and frees the headers; shutdownNow also
            // interrupts a poll that is waiting.
            if (mExecutor != null && full) {
                mExecutor.shutdownNow();
                mExecutor = null;
            }

            if (mHeaders != null && full) {
                mHeaders.delete();
                mHeaders = null;
            }
        } catch (Exception e) {
            LOG.debug("Deleting pjsip endpoint failed. " + e.getMessage());
        }
    }

    void hangupAllCalls(boolean terminate) {
        if (mCallManager != null)
            mCallManager.hangupAllCalls(terminate);
    }

    /**
     * Builds everything in dependency order: record addresses, drop a stale endpoint, create and
     * init the library with the endpoint config, start it, open a TLS transport on the default SIP
     * port with the optional local address, create the account, then the call manager, device
     * managers, desired devices, video buffer and codec params. Any exception runs delete(true),
     * which also stops the address poll, and returns false.
     */
    private boolean initializeEndpoint() {
        LOG.debug("Initializing pjsip endpoint...");
        try {
            mActiveIp = getCurrentIp();
            LOG.debug("Using ip addresses: " + mActiveIp);

            if (mEndpoint != null) {
                LOG.warn("Pjsip endpoint exists during initialization, deleting first...");
                delete(false);
            }

            mEndpoint = new Endpoint();
            mEndpoint.libCreate();

            if (mPlatformConfig != null)
                mPlatformConfig.androidConfigureCameraContext();

            mEpConfig = new PjsipEpConfig("Pjsua2 " + mEndpoint.libVersion().getFull() + " JavaFX", mStunTurnConfig, mLoggerConfig);
            mEndpoint.libInit(mEpConfig);
            mEndpoint.libStart();
            mTransportConfig = new PjsipTransportConfig(mClientAOR, PjsipTransportConfig.DEFAULT_SIP_PORT, mTlsKeyConfig);
            mEndpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS, mTransportConfig);
            createAccount();
            // Only logged; the call manager is still built with the null account.
            if (mAccount == null) {
                LOG.error("mAccount is null see the Exception");
            }

            mCallManager = new PjsipCallManager(mAccount, mAccountConfig, mHeaders, mEventMgr, mScheduler, this, mVideoWindowConfigurer);
            mAudioDevManager = mEndpoint.audDevManager();
            mVideoDevManager = mEndpoint.vidDevManager();

            // Clears the audio devices before the remembered ones are reapplied; with none
            // remembered the endpoint stays without audio devices.
            mAudioDevManager.setNoDev();
            // Both halves of a pair must be remembered; a half-set pair is not reapplied.
            if(mDesiredCaptureDevice != null && mDesiredPlaybackDevice != null)
            {
                setAudioDevices(mDesiredCaptureDevice, mDesiredPlaybackDevice);
            }

            if(mDesiredCaptureVideo != null && mDesiredRenderVideo != null)
            {
                setVideoDevice(mDesiredCaptureVideo,mDesiredRenderVideo);
            }

            if (mVideoBuffer != null)
                Endpoint.instance().setVideoByteBuffer(mVideoBuffer);

            // Codec setup has its own catch so a codec error is logged without failing the init.
            try {
                for (VideoConfig vc : mVideoConfigs) {
                    // Each config is applied on top of the endpoint's current parameters for its
                    // codec, then the MTU is forced.
                    VidCodecParam basis = mEndpoint.getVideoCodecParam(vc.getCodecId());
                    vc.applyTo(basis);
                    basis.setEncMtu(MTU);

                    mEndpoint.setVideoCodecParam(vc.getCodecId(), basis);
                }
                printCodecParams();
            } catch (Exception e) {
                LOG.error("Exception setting video codec parameters", e);
            }

            LOG.debug("Initializing pjsip endpoint complete...");
            return true;
        } catch (Exception e) {
            LOG.error("Failed to initialize pjsip endpoint. ", e);
            delete(true);
        }
        return false;
    }

    private void createAccount() throws Exception {
        // The media config references the transport config and has the loop media transport and
        // loopback both off.
        PjsipAccountMediaConfig mAccountMediaConfig = new PjsipAccountMediaConfig();
        mAccountMediaConfig.init();
        mAccountMediaConfig.setTransportConfig(mTransportConfig);

        mAccountMediaConfig.setUseLoopMedTp(false);
        mAccountMediaConfig.setEnableLoopback(false);

        mAccountConfig = new PjsipAccountConfig(mAccountMediaConfig);
        mAccountConfig.setMediaConfig(mAccountMediaConfig);

        String accountName = "EII-Team";
        // The id URI uses the sips scheme with the fixed account name and the default SIP port.
        mAccountConfig.setIdUri(
                "sips:" + accountName + "@client:" + PjsipTransportConfig.DEFAULT_SIP_PORT);

        //0 = IPv6 disabled
        mAccountConfig.getSipConfig().setIpv6Use(0);
        mAccountConfig.getMediaConfig().setIpv6Use(0);
        // Any exception here propagates to initializeEndpoint, which then does a full delete.
        mAccount = new PjsipAccount(mAccountConfig, mTransportConfig, mStunTurnConfig);
        mAccount.create(mAccountConfig);
    }

    private void onCriticalError(String errorMessage, Exception ex) {
        // Logs with a stack trace only when an exception is given.
        if(ex == null)
            LOG.error("Critical SIP error: " + errorMessage);
        else
            LOG.error("Critical SIP error: " + errorMessage, ex);
    }

    private void onCriticalError(String errorMessage) {
        onCriticalError(errorMessage, null);
    }

    public int getMicrophoneGainLevel() {
        // -1 means there is no call manager.
        if(mCallManager != null)
            return mCallManager.getMicrophoneGainLevel();
        return -1;
    }

    public void setMicrophoneGainLevel(int microphoneGainLevel) {
        if(mCallManager != null)
            mCallManager.setMicrophoneGainLevel(microphoneGainLevel);
    }

    /**
     * Boxed result; -1 when there is no call manager.
     */
    Integer getPlaybackVolume() {
        if(mCallManager != null)
            return mCallManager.getPlaybackVolume();
        return -1;
    }

    float getPlaybackVolume(String uri) {
        // 0.0 when there is no call manager.
        if(mCallManager == null)
            return 0.f;

        return mCallManager.getPlaybackVolume(uri);
    }

    void setPlaybackVolume(String uri, float level){
            if(mCallManager != null)
                mCallManager.setPlaybackVolume(uri, level);
    }

    void setPlaybackVolume(int level){
        if(mCallManager != null)
            mCallManager.setPlaybackVolume(level);
    }

    /**
     * Sets the device orientation.
     *
     * @param orientation the orientation
     */
    void setDeviceOrientation(final int orientation) {
        // The value is stored even when the account config is missing and nothing is applied.
        mDeviceOrientation = orientation;
        if (mAccountConfig != null) {
            try {
                // Uses the default capture device id from the account video config, which
                // setVideoDevice writes.
                int captureDevice = mAccountConfig.getVideoConfig().getDefaultCaptureDevice();
                int renderDevice = mAccountConfig.getVideoConfig().getDefaultRenderDevice();
                mEndpoint.vidDevManager().setCaptureOrient(captureDevice, mDeviceOrientation, true);
                LOG.debug(("setCaptureOrientation captureDevice:" + captureDevice));
                // Re-reads the H264 parameters, forces the MTU, logs the fmtp names, then sets a
                // fixed encoder format of 288 wide by 352 high and writes it back.
                VidCodecParam codecParam = mEndpoint.getVideoCodecParam(CODEC_ID);
                codecParam.setEncMtu(MTU);
                printCodecParams();
                for (int k = 0; k < codecParam.getEncFmtp().size(); k++) {
                    LOG.debug(("codecParam getEncFmtp:" + codecParam.getEncFmtp().get(k).getName()));
                }
                for (int j = 0; j < codecParam.getDecFmtp().size(); j++) {
                    LOG.debug(("codecParam getDecFmtp:" + codecParam.getDecFmtp().get(j).getName()));
                }
                final MediaFormatVideo newFormat = codecParam.getEncFmt();
                newFormat.setWidth(288);
                newFormat.setHeight(352);
                codecParam.setEncFmt(newFormat);
                mEndpoint.setVideoCodecParam(CODEC_ID, codecParam);
                LOG.debug(("[codecParam] AFTER"));
                printCodecParams();
            } catch (Exception e) {
                // Only the exception's text is logged, without a stack trace.
                LOG.error(("setDeviceOrientation failed. " + e));
            }
        } else {
            LOG.error(("setDeviceOrientation failed mAccountConfig is null!"));
        }
    }

    /**
     * Attempts to set the audio input/output devices for this SipService.
     *
     * @param captureDevice  the input device
     * @param playbackDevice the output device
     */
    void setAudioDevices(AudioDevice captureDevice, AudioDevice playbackDevice) {
        // Stored first so that initializeEndpoint can reapply the pair; before init there is no
        // manager and the method stops here.
        LOG.debug("Devices: in={} out={}", captureDevice, playbackDevice);
        mDesiredCaptureDevice = captureDevice;
        mDesiredPlaybackDevice = playbackDevice;

        if (mAudioDevManager == null) {
            return;
        }
        mAudioDevManager.setNoDev();

        // The playback lookup refreshes the device list and the capture lookup reuses it, so the
        // list is refreshed once per call.
        final int playbackId = getAudioDeviceId(playbackDevice, true);
        final int captureId = getAudioDeviceId(captureDevice, false);

        try {
            // A missing capture device sets speaker-only mode, which later selects sound device
            // mode 1 instead of 0.
            if (captureId > -1) {
                LOG.info("Setting audio capture device: " + captureDevice.getName() + " - id: " + captureId);
                mSpeakerOnlyAudio = false;
                mAudioDevManager.setCaptureDev(captureId);
            } else {
                LOG.warn("[WARN] No capture device.");
                mSpeakerOnlyAudio = true;
            }
        } catch (Exception e) {
            LOG.error("Unable to set audio capture device", e);
        }

        try {
            if (playbackId > -1) {
                LOG.info("Setting audio playback device: " + playbackDevice.getName() + " - id: " + playbackId);
                mAudioDevManager.setPlaybackDev(playbackId);
            } else {
                LOG.warn("[WARN] No playback device. Setting playback device to null");
                // A missing playback device is passed as -99 instead of a device index.
                mAudioDevManager.setPlaybackDev(-99);
            }
        } catch (Exception e) {
            LOG.error("Unable to set audio playback device", e);
        }

        try {
            if (mSpeakerOnlyAudio)
                mAudioDevManager.setSndDevMode(1);
            else
                mAudioDevManager.setSndDevMode(0);
        } catch (Exception e) {
            LOG.error("Unable to set pjsua_snd_dev_mode", e);
        }
    }

    /**
     * Gets audio device id.
     *
     * @param audioDevice  the audio device
     * @param refreshList the should refresh list
     * @return the audio device id
     */
    private int getAudioDeviceId(AudioDevice audioDevice, boolean refreshList) {
        // Returns the index of the first enumerated device whose name occurs inside the requested
        // name and that has a channel in the requested direction. For a capture request
        // "Microphone (USB Audio)" against [Speakers (0 in), Microphone (USB Audio) (2 in)] it
        // returns 1. A device marked both capture and playback matches on either count. -1 for a
        // null device, no match or an exception.
        int deviceId = -1;
        if (audioDevice == null)
            return deviceId;

        try {
            if (refreshList) {
                mAudioDevManager.refreshDevs();
            }
            final AudioDevInfoVector2 devInfoVector = mAudioDevManager.enumDev2();
            List<String> stringList = new ArrayList<>();
            for (int i = 0; i < devInfoVector.size(); ++i) {
                final AudioDevInfo devInfo = devInfoVector.get(i);
                stringList.add(devInfo.getName());
                if (audioDevice.getName().contains(devInfo.getName()) &&
                        ((audioDevice.isCaptureDevice() && devInfo.getInputCount() > 0) || (audioDevice.isPlaybackDevice() && devInfo.getOutputCount() > 0))) {
                    deviceId = i;
                    break;
                }
            }
            if (deviceId < 0) {
                LOG.error("Could not find match for audio device(" + deviceId + "): " + audioDevice.getName() + " in: "+ stringList );
            }

            return deviceId;
        } catch (Exception e) {
            LOG.error("Unable to get devices", e);
        }
        return deviceId;
    }


    /**
     * Expects an initialized endpoint, since mAccountConfig and mCallManager are used without null
     * checks; the ids become the account's default capture and render devices.
     */
    public void setVideoDevice(VideoDevice inputDevice, VideoDevice outputDevice) {

        mDesiredCaptureVideo = inputDevice;
        mDesiredRenderVideo = outputDevice;
        mAccountConfig.getVideoConfig().setDefaultCaptureDevice(inputDevice.getId());
        mAccountConfig.getVideoConfig().setDefaultRenderDevice(outputDevice.getId());
        mCallManager.setVideoCaptureDevice(inputDevice);
    }

    public Optional<VideoDevice> getCaptureVideoDevice() {
        // Empty until setVideoDevice has been called.
        return Optional.ofNullable(mDesiredCaptureVideo);
    }

    /**
     * Gets video devices.
     *
     * @return the video devices
     */
    public List<VideoDevice> getVideoDevices() {

        // Each enumerated device is wrapped in order; any failure, including a missing manager
        // before init, is logged and the devices gathered so far are returned.
        List<VideoDevice> videoDevices = new ArrayList<>();
        try {
            mVideoDevManager.refreshDevs();
            VideoDevInfoVector2 devInfoVector = mVideoDevManager.enumDev2();
            for (int i = 0; i < devInfoVector.size(); ++i) {
                final VideoDevInfo devInfo = devInfoVector.get(i);
                videoDevices.add(new VideoDevice(devInfo));
            }
        } catch (Exception e) {
            LOG.error("Unable to get video devices", e);
        }
        return videoDevices;
    }

    /**
     * Gets audio devices.
     *
     * @return the audio devices
     */
    public List<AudioDevice> getAudioDevice() {
        // Each device is reported by name and by whether it has input and output channels; any
        // failure, including a missing manager, is logged and the list built so far is returned.
        List<AudioDevice> audioDevices = new ArrayList<>();
        try {
            mAudioDevManager.refreshDevs();
            final AudioDevInfoVector2 devInfoVector = mAudioDevManager.enumDev2();
            for (int i = 0; i < devInfoVector.size(); ++i) {
                final AudioDevInfo devInfo = devInfoVector.get(i);
                audioDevices.add(new AudioDevice(devInfo.getName(), devInfo.getInputCount() > 0, devInfo.getOutputCount() > 0));
            }
        } catch (Exception e) {
            LOG.error("Unable to get audio devices", e);
        }
        return audioDevices;
    }

    boolean isAudioSpeakerOnly() {
        return mSpeakerOnlyAudio;
    }

    void holdAllCalls() {
        if (mCallManager != null)
            mCallManager.holdAllCalls();
    }

    void unholdAllCalls() {
        if (mCallManager != null)
            mCallManager.unholdAllCalls();
    }

    private void printCodecParams() {
        // Debug logging of the current H264 parameters only; errors are logged, never thrown.
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CodecId: ").append(CODEC_ID).append(' ');
            VidCodecParam codecParam = mEndpoint.getVideoCodecParam(CODEC_ID);

            if( codecParam != null) {
                sb.append(VideoConfig.toString(codecParam));
                LOG.debug(sb.toString());
            }
        } catch (Exception e) {
            LOG.error("Error getting/printing params", e);
        }
    }

    public void setVideoWindowRendererMaxFPS(int maxVideoFPS) {
        // Expects an existing endpoint.
        mEndpoint.setVideoWindowRendererMaxFPS(maxVideoFPS);
    }
}
