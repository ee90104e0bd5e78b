package net.dalnovan.client.pjsipwrapper.pjsip;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.dalnovan.client.pjsipwrapper.VideoDevice;
import net.dalnovan.client.pjsipwrapper.VideoDirection;
import net.dalnovan.client.pjsipwrapper.VideoInfo;
import net.dalnovan.client.pjsipwrapper.VideoWindowConfigurer;
import net.dalnovan.client.pjsipwrapper.event.CallMutedEvent;
import net.dalnovan.client.pjsipwrapper.event.CallStatusEvent;
import net.dalnovan.client.pjsipwrapper.event.CallTalkerEvent;
import net.dalnovan.client.pjsipwrapper.event.CallVideoSetupErrorEvent;
import net.dalnovan.client.pjsipwrapper.event.SipEventsManager;
import net.dalnovan.client.pjsipwrapper.event.VideoMediaActiveEvent;

import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.SipTxOption;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsua_call_flag;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pjsip call manager.  This is a thin wrapper on top of the PJSIP native libraries to create, start,
 * and handle an array of PJSIP call wrappers, each of which represents one or more Call tied to one
 * or more Media objects.
 *
 */
class PjsipCallManager implements SipEvents {

    private static final Logger LOG = LoggerFactory.getLogger(PjsipCallManager.class);
    private static final int DEFAULT_MICROPHONE_LEVEL = 1;
    private static final int DEFAULT_SPEAKER_LEVEL = 4;

    /**
     * A URI is a key here as long as its call should be kept up. Its presence drives retries, the
     * sweeper, and the RECONNECTING status.
     */
    private final Map<String, CallState> mCallsToReconnect;
    /**
     * Holds at most one live call per URI. An entry is added only after makeCall() succeeds.
     */
    private final Map<String, PjsipCall> mCallsByUri;
    private final SipEventsManager mEventMgr;
    private final PjsipAccount mAccount;
    /**
     * Holds one video renderer cleanup per URI. It is removed before running, so each cleanup runs
     * at most once.
     */
    private final Map<String, Runnable> mMediaCleanupMap;
    private final Scheduler mScheduler;
    private final Map<String, CountDownLatch> mHangupLatch = new ConcurrentHashMap<>();
    private final Disposable mDisposableCallSweeper;
    private final PjsipContext mPjsipContext;
    private final PjsipAccountConfig mAccountConfig;
    private final VideoWindowConfigurer mVideoWindowConfigurer;
    private boolean mDelete = false;
    private CallOpParam mCallOpParam;
    private CallOpParam mVideoCallOpParam;
    //TODO: persist this
    private int mMicrophoneGainLevel = DEFAULT_MICROPHONE_LEVEL;
    private int mSpeakerGainLevel = DEFAULT_SPEAKER_LEVEL;
    private long mLastSweeperCheck;

    /**
     *
     * @param account a pjsip account wrapper associated with this call manager
     * @param headers header to include on every call
     * @param eventManager to post call change events to listeners
     * @param scheduler to reconnect calls
     * @param context pjsip context
     */
    PjsipCallManager(PjsipAccount account, PjsipAccountConfig accountConfig, PjsipHeaderVector headers,
                     SipEventsManager eventManager, Scheduler scheduler, PjsipContext context,
                     VideoWindowConfigurer videoWindowConfigurer) {

        mAccount = account;
        mAccountConfig = accountConfig;
        mEventMgr = eventManager;
        setCallOpParam(headers);
        mCallsByUri = new ConcurrentHashMap<>();
        mCallsToReconnect = new ConcurrentHashMap<>();
        mMediaCleanupMap = new ConcurrentHashMap<>();
        mScheduler = scheduler;
        mPjsipContext = context;
        mVideoWindowConfigurer = videoWindowConfigurer;
        mDisposableCallSweeper = mScheduler.createWorker().schedulePeriodically(() -> {
            // mLastSweeperCheck starts at 0, so the first run always proceeds. Runs that come less
            // than 10 s after the previous one are skipped.
            if (System.currentTimeMillis() < mLastSweeperCheck + 10000) {
                return;
            }
            LOG.trace("PJCall sweeper");
            // Every URI still wanted but with no live call, or a call that needs reconnecting, is
            // handed to scheduleReconnect. A retry already pending makes that call a no-op.
            mCallsToReconnect.forEach((key, value) -> {
                PjsipCall call = mCallsByUri.get(key);
                try {
                    if (call == null || call.requiresReconnect()) {
                        scheduleReconnect(key, -1, "Call is not running");
                    }
                } catch (Exception e) {
                    LOG.warn("Call sweeper threw exception getting call status on: " + key);
                    scheduleReconnect(key, -1, e.getMessage());
                }
            });
            mLastSweeperCheck = System.currentTimeMillis();
        }, 10L, 10L, TimeUnit.SECONDS);
    }

    /**
     * Set Call op param to include in Invite
     *
     * @param headers header to include
     */
    public void setCallOpParam(PjsipHeaderVector headers) {
        buildAudioCallOpParam(headers);
        buildVideoCallOpParam(headers);
    }

    public Map<String, CallState> getCallsToReconnect() {
        return mCallsToReconnect;
    }

    /**
     * Constructs only output audio participant
     */
    private void buildAudioCallOpParam(PjsipHeaderVector headers) {
        mCallOpParam = new CallOpParam(true);
        SipTxOption sipTxOption = new SipTxOption();
        sipTxOption.setHeaders(headers.getSipHeaderVector());
        mCallOpParam.setTxOption(sipTxOption);
        mCallOpParam.getOpt().setAudioCount(1);
        mCallOpParam.getOpt().setVideoCount(0);
        // The INCLUDE_DISABLED_MEDIA flag is cleared, so the offer lists only the one audio stream
        // and no disabled video line.
        long flags = mCallOpParam.getOpt().getFlag() & ~pjsua_call_flag.PJSUA_CALL_INCLUDE_DISABLED_MEDIA;
        mCallOpParam.getOpt().setFlag(flags);
    }

    private void buildVideoCallOpParam(PjsipHeaderVector headers) {
        mVideoCallOpParam = new CallOpParam(true);
        SipTxOption sipTxOption = new SipTxOption();
        sipTxOption.setHeaders(headers.getSipHeaderVector());
        mVideoCallOpParam.setTxOption(sipTxOption);
        mVideoCallOpParam.getOpt().setAudioCount(0);
        mVideoCallOpParam.getOpt().setVideoCount(1);
        mVideoCallOpParam.getOpt().setReqKeyframeMethod(0);
        // Clearing the flag likewise keeps the video-only offer free of a disabled audio line.
        long flags = mVideoCallOpParam.getOpt().getFlag() & ~pjsua_call_flag.PJSUA_CALL_INCLUDE_DISABLED_MEDIA;
        mVideoCallOpParam.getOpt().setFlag(flags);
    }

    /**
     * Set the video capture device used by all outgoing video calls
     *
     * @param device device to use
     */
    public void setVideoCaptureDevice(VideoDevice device) {
        // Only sending calls switch camera. Receive-only calls are untouched. The device must not
        // be null.
        mCallsByUri
                .entrySet()
                .stream()
                .filter(r -> r.getValue() != null &&
                        r.getValue().getVideoDirection() == VideoDirection.SEND)
                .forEach(r -> r.getValue().updateCaptureCamera(device.getId()));
    }

    /**
     * Initiate an outgoing call
     *
     * @param uri uri to dial
     */
    void makeAudioCall(String uri, boolean playbackMuted, float playbackVolume) {
        makeCall(uri, mCallOpParam, VideoDirection.ANY, playbackMuted, playbackVolume);
    }

    /**
     * Initiate an outgoing video call
     *
     * @param uri uri to dial
     */
    void makeVideoCall(String uri, VideoDirection direction) {
        // Video calls store playback as unmuted with level 0.
        makeCall(uri, mVideoCallOpParam, direction, false, 0.0f);
    }

    /**
     * Initiate an outgoing call
     *
     * @param uri uri to dial
     */
    private void makeCall(String uri, CallOpParam param, VideoDirection direction, boolean playbackMuted, float playbackVolume) {
        try {
            // State is created once per URI and reused across retries, so the retry strategy keeps
            // its count between attempts.
            CallState state = mCallsToReconnect.get(uri);
            if (state == null) {
                state = new CallState(direction, new CallRetryStrategy());
                state.setPlaybackMuted(playbackMuted);
                state.setPlaybackLevel(playbackVolume);
                mCallsToReconnect.put(uri, state);
            }
            // An existing call is left untouched. The return comes before the mute and volume
            // updates below, so those are not applied to it.
            if (mCallsByUri.containsKey(uri)) {
                PjsipCall call = mCallsByUri.get(uri);
                LOG.debug("~~~ Rejecting pjsip call to " + uri);
                CallInfo ci = call.getInfo();
                if (ci != null) {
                    LOG.debug("Call already exists with state " + ci.getStateText());
                }
                mEventMgr.postEvent(new CallStatusEvent(uri, call.getCallStatus(),  "Call already exists.", 0));
                return;
            }
            state.setPlaybackMuted(playbackMuted);
            state.setPlaybackLevel(playbackVolume);
            PjsipCall call = new PjsipCall(mAccount, mAccountConfig, param, this, uri, state);
            LOG.debug("Starting pjsip call to " + uri);
            call.makeCall();
            // The call is added only after makeCall() returns. On an exception nothing is stored,
            // and scheduleReconnect below retries from the saved state.
            mCallsByUri.put(uri, call);
        } catch (Exception e) {
            LOG.error("Failed to start pjsip call to " + uri + ". ", e);
            scheduleReconnect(uri, -1, e.getMessage());
            mEventMgr.postEvent(new CallStatusEvent(uri, CallStatus.ERROR));
        }
    }

    /**
     * Quick hacky reconnect.  Needs refactoring
     */
    void reconnect(String uri, boolean force) {
        CallState state = mCallsToReconnect.get(uri);
        // With no saved state the redial is unmuted at volume 1.0.
        boolean savedMuteState = state != null && state.isPlaybackMuted();
        float savedPlaybackVolume = state == null ? 1.0f : state.getPlaybackLevel();
        PjsipCall call =  mCallsByUri.get(uri);
        if (call == null) {
            LOG.warn("[WARN] reconnect called on a call that doesn't exist. Calling.");
            VideoDirection savedDir = state == null ? null : state.getVideoDirection();
            if (savedDir != null && savedDir != VideoDirection.ANY) {
                makeVideoCall(uri, savedDir);
            } else {
                makeAudioCall(uri, savedMuteState, savedPlaybackVolume);
            }
            return;
        }
        try {
            CallInfo ci = call.getInfo();
            // The direction is read before the call is hung up or deleted below.
            VideoDirection dir = call.getVideoDirection();
            if (ci != null && !force) {
                LOG.info("Reconnecting call with hangup first");
                hangup(uri, false);
            } else {
                LOG.info("Reconnecting call with immediate delete");
                mCallsByUri.remove(uri);
                call.delete();
            }
            if (dir != null && dir != VideoDirection.ANY) {
                makeVideoCall(uri, dir);
            } else {
                makeAudioCall(uri, savedMuteState, savedPlaybackVolume);
            }
        } catch (Exception e) {
            LOG.error("Error Reconnecting", e);
        }
    }

    /**
     * Reconnect all audio only calls
     */
    void reconnectAllAudio() {
        // Keys are copied because reconnect() removes and re-adds entries in mCallsByUri.
        HashSet<String> uris = new HashSet<>(mCallsByUri.keySet());
        for (String uri : uris) {
            PjsipCall call = mCallsByUri.get(uri);
            if (call != null) {
                try {
                    // Only calls with audio media are treated as audio calls. Each reconnect runs
                    // on the scheduler, not inline.
                    if (call.getAudioMedia(-1) != null) {
                        mScheduler.createWorker().schedule(() -> reconnect(uri, false));
                    }
                } catch (Exception e) {
                    if (LOG.isErrorEnabled()) {
                        LOG.error("Can't reconnect audio " + uri, e);
                    }
                }
            }
        }
    }

    /**
     * Mute speaker only
     *
     * @param uri the remote uri associated with the call.
     * @param mute true to mute otherwise false.
     */
    void mutePlayback(String uri, boolean mute) {
        if (uri == null || uri.isEmpty()) {
            return;
        }
        PjsipCall call = mCallsByUri.get(uri);
        if (call != null) {
            call.mutePlayback(mute);
            mEventMgr.postEvent(new CallMutedEvent(uri, mute, CallMutedEvent.Device.PLAYBACK));
        }
    }

    /**
     * Mute Microphone only
     *
     * @param uri the remote uri associated with the call.
     * @param mute true to mute otherwise false.
     */
    void muteCapture(String uri, boolean mute) {
        if (uri == null || uri.isEmpty()) {
            return;
        }
        PjsipCall call = mCallsByUri.get(uri);
        if (call != null) {
            call.muteCapture(mute);
            mEventMgr.postEvent(new CallMutedEvent(uri, mute, CallMutedEvent.Device.CAPTURE));
        }
    }

    /**
     * Get call status
     *
     * @param uri the remote uri associated with the call.
     * @return the status using PjSIP semantics.
     */
    CallStatus getCallStatus(String uri) {
        PjsipCall call = mCallsByUri.get(uri);
        if (call == null) {
            // No live call but still wanted means a retry is pending or due.
            if (mCallsToReconnect.containsKey(uri)) {
                return CallStatus.RECONNECTING;
            } else {
                return CallStatus.DISCONNECTED;
            }
        } else {
            return call.getCallStatus();
        }
    }

    /**
     * Hangup a call
     *
     * @param uri the remote uri associated with the call.
     */
    void hangup(String uri, boolean terminate) {
        boolean removedOnTerminate = false;
        // Reconnect state is cleared before hanging up. The DISCONNECTED callback's
        // scheduleReconnect then finds no state and reports a final disconnect instead of
        // redialling.
        if (terminate) {
            removedOnTerminate = clearReconnect(uri);
        }
        Optional.ofNullable(mMediaCleanupMap.remove(uri))
                .ifPresent(Runnable::run);
        PjsipCall call = mCallsByUri.get(uri);
        if (call == null) {
            // With no live call, DISCONNECTED is posted only if a pending reconnect was actually
            // cancelled. A hangup on an unknown URI stays silent.
            if (removedOnTerminate) {
                mEventMgr.postEvent(new CallStatusEvent(uri, CallStatus.DISCONNECTED));
            }
            return;
        }

        LOG.debug("pjsip call hangup callId: " + call.getId() + " URI: " + call.getUri());
        try {
            if (call.isActive()) {
                // The latch is registered before call.hangup(), so a DISCONNECTED callback that
                // arrives at once is not missed. The wait is capped at 700 ms, and the call is
                // deleted either way.
                CountDownLatch latch = new CountDownLatch(1);
                mHangupLatch.put(uri, latch);
                call.hangup();
                if (latch.await(700L, TimeUnit.MILLISECONDS)) {
                    LOG.debug("pjsip call fully hangup for: " + uri);
                } else {
                    LOG.debug("pjsip call hangup timeout for: " + uri);
                }
            }
        } catch (Exception e) {
            LOG.error("Error occurred while ending pjsip call", e);
        } finally {
            deleteCall(call, terminate);
        }
    }

    private void deleteCall(PjsipCall call, boolean terminate) {
        String uri = call.getUri();

        // The entry is removed before delete(), so lookups by URI never return a deleted call.
        mCallsByUri.remove(uri);
        call.delete();
        // hangup() has usually run the cleanup already. This only catches a renderer registered in
        // between.
        Optional.ofNullable(mMediaCleanupMap.remove(uri))
                .ifPresent(Runnable::run);
        // A non-terminating delete reports RECONNECTING, because the reconnect state is kept.
        CallStatus status = terminate ? CallStatus.DISCONNECTED : CallStatus.RECONNECTING;
        mEventMgr.postEvent(new CallStatusEvent(uri, status));
    }

    /**
     * Hang up all calls managed by this Call Manager.
     */
    void hangupAllCalls(boolean terminate) {
        List<String> values = new ArrayList<>(mCallsByUri.keySet());
        for (String call : values) {
            hangup(call, terminate);
        }
    }

    /**
     * Delete all calls immediately.  This must be done after hangupAllCalls and a suitable delay
     */
    void deleteAllCalls(boolean terminate) {
        LOG.debug("Deleting all sip calls.");
        List<String> values = new ArrayList<>(mCallsByUri.keySet());
        for (String call : values) {
            PjsipCall call1 = mCallsByUri.remove(call);
            if (terminate) {
                clearReconnect(call);
            }
            if (call1 != null) {
                deleteCall(call1, terminate);
            }
        }
    }

    /**
     * Cancels any pending retry and returns whether the URI was still wanted.
     */
    private boolean clearReconnect(String uri) {
        CallState state = null;
        if (uri != null) {
            state = mCallsToReconnect.remove(uri);
            if (state != null) {
                state.clearReconnectDisposable();
            }
        }
        return state != null;
    }

    /**
     * Free up resources managed by the Call Manager.
     */
    void delete() {
        LOG.debug("delete");
        // After this, scheduled ICE-change handlers return without redialling.
        mDelete = true;
        if (LOG.isWarnEnabled()) {
            LOG.warn("There are " + mCallsByUri.size() + " calls remaining when deleting CallManager.");
        }
        // Entries are dropped without deleting their calls. Call deleteAllCalls first.
        mCallsByUri.clear();
        mDisposableCallSweeper.dispose();
        if (mCallOpParam != null) {
            mCallOpParam.delete();
            mCallOpParam = null;
        }
        if (mVideoCallOpParam != null) {
            mVideoCallOpParam.delete();
            mVideoCallOpParam = null;
        }
    }

    /**
     * Hold all calls managed by this Call Manager
     */
    void holdAllCalls() {
        try {
            // An exception on one call ends the loop, so later calls are not held.
            for (PjsipCall call : mCallsByUri.values()) {
                if (call.isActive()) {
                    call.setHold(call.getCallOpParam());
                }
            }
        } catch (Exception e) {
            LOG.error("holdAllCalls failed.", e);
        }
    }

    /**
     * Unhold all calls managed by this Call Manager
     */
    void unholdAllCalls() {
        try {
            for (PjsipCall call : mCallsByUri.values()) {
                LOG.debug("pjsip call unhold, callId:" + call.getId() + " uri: " + call.getUri());
                CallOpParam callParam = call.getCallOpParam();
                // setFlag overwrites the whole flag field of that call's param, so only UNHOLD is
                // set for this re-INVITE.
                callParam.getOpt().setFlag(pjsua_call_flag.PJSUA_CALL_UNHOLD);
                call.reinvite(callParam);
            }
        } catch (Exception e) {
            LOG.error("unholdAllCalls failed.", e);
        }
    }

    /**
     * Checks if local microphone is muted
     *
     * @param uri the remote uri associated with the call.
     * @return true if local microphone muted otherwise false
     */
    boolean isCaptureMuted(String uri) {
        if (uri != null) {
            PjsipCall call = mCallsByUri.get(uri);
            if (call != null) {
                return call.isCaptureMuted();
            }
        }
        return false;
    }

    /**
     * Checks if remote microphone is muted
     *
     * @param uri the remote uri associated with the call.
     * @return true if remote microphone muted otherwise false
     */
    boolean isPlaybackMuted(String uri) {
        if (uri != null) {
            PjsipCall call = mCallsByUri.get(uri);
            if (call != null) {
                return call.isPlaybackMuted();
            }
        }
        return false;
    }

    /**
     * Checks if call has been established and connected.
     *
     * @param uri the remote uri associated with the call.
     * @return true if call established otherwise false
     */
    Boolean isCallEstablished(String uri) {
        // Tri-state result: null when the URI or call is unknown or the state can't be read, false
        // when there is no call info, true only in CONFIRMED.
        if (uri != null) {
            PjsipCall call = mCallsByUri.get(uri);
            if (call != null) {
                try {
                    CallInfo ci = call.getInfo();
                    if (ci == null) {
                        return false;
                    }
                    return ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED;
                } catch (Exception e) {
                    LOG.error("isCallEstablished can't get state: " + e);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Get the microphone gain level.
     *
     * @return the microphone gain level as a value between 0-5.
     */
    int getMicrophoneGainLevel() {
        return mMicrophoneGainLevel;
    }

    /**
     * Set the microphone gain level.
     *
     * @param micLevel the microphone gain level as a value between 0-5.
     */
    void setMicrophoneGainLevel(int micLevel) {
        mMicrophoneGainLevel = micLevel;
    }

    /**
     * Get the default playback volume.
     *
     * @return playback volume as a value between 0-5.
     */
    int getPlaybackVolume() {
        return mSpeakerGainLevel;
    }

    /**
     * Set the default playback volume.
     *
     * @param level playback volume as a value between 0-5.
     */
    void setPlaybackVolume(int level) {
        mSpeakerGainLevel = level;
    }

    /**
     * Get the playback volume.
     *
     * @return the playback volume as a value between 0-5.
     */
    float getPlaybackVolume(String uri) {
        PjsipCall call = mCallsByUri.get(uri);
        if (call == null) {
            return 0f;
        }
        return call.getPlaybackVolume();
    }

    /**
     * Set the playback volume for an active call.
     *
     * @param uri the remote uri associated with the call
     * @param volume the playback volume as a value between 0.0-1.0
     */
    void setPlaybackVolume(String uri, float volume) {
        PjsipCall call = mCallsByUri.get(uri);
        if (call == null) {
            return;
        }
        call.setPlaybackVolume(volume);
    }

    /**
     * Adjust transmit level of microphone
     *
     * @param mAudioMedia is AudioMedia that is to be adjusted
     */
    @Override
    public void onAdjustTxLevel(AudioMedia mAudioMedia) {
        try {
            // The int level is passed as pjsua2's adjustment factor, where 1 leaves the signal
            // unchanged and 0 mutes it. The default of 1 means no mic change.
            mAudioMedia.adjustTxLevel(getMicrophoneGainLevel());
        } catch (Exception e) {
            LOG.error("TX level adjustment failed. ", e);
        }
    }

    /**
     * Adjust receive level of speaker
     *
     * @param mAudioMedia is AudioMedia that is to be adjusted
     */
    @Override
    public void onAdjustRxLevel(AudioMedia mAudioMedia) {
        try {
            mAudioMedia.adjustRxLevel(getPlaybackVolume());
        } catch (Exception e) {
            LOG.error("RX level adjustment failed. ", e);
        }
    }

    /**
     * Returns the latest transmit level of the audio stream, scaled to 0..100
     *
     * @param audioMedia AudioMedia that should report latest Tx level
     * @return last audio stream level transfered to Tx by Conference bridge.
     */
    @Override
    public int getLatestTxLevel(String remoteUri, AudioMedia audioMedia) {
        long level = 0;
        try {
            // Scales the 0..255 level to 0..100, multiplying before dividing to avoid truncating
            // to 0. For example, 255 gives 100 and 128 gives 50. On failure the result is 0.
            level = audioMedia.getTxLevel() * 100 / 255;
            LOG.debug("Get latest TX level " + level);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Get latest TX level failed" + level, e);
        }

        return (int)level;
    }

    /**
     * Returns the latest receive level of the audio stream, scaled to 0..100
     *
     * @param audioMedia AudioMedia that should report latest Rx level
     * @return last audio stream level transfered from Tx by Conference bridge.
     */
    @Override
    public int getLatestRxLevel(String remoteUri, AudioMedia audioMedia) {
        long level = 0;
        try {
            // Same 0..255 to 0..100 scaling as the TX level.
            level = audioMedia.getRxLevel() * 100 / 255;
            LOG.debug("Get latest TX level " + level);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Get latest RX level failed" + level, e);
        }

        return (int)level;
    }

    /**
     * Called when call state has changed
     *
     * @param inv_state      see pjsip_inv_state pjsip definition
     * @param lastStatusCode see pjsip_status_code SIP
     */
    @Override
    public void notifyCallStatus(String remoteUri, int inv_state, int lastStatusCode, String message) {
        LOG.debug("notifyCallStatus url" + remoteUri);
        LOG.info("Call state: " + inv_state + ", lastStatus " + lastStatusCode);
        switch (inv_state) {
            case pjsip_inv_state.PJSIP_INV_STATE_NULL:
                LOG.warn("Call NULL state: " + inv_state + ", lastStatus " + lastStatusCode);
                mEventMgr.postEvent(new CallStatusEvent(remoteUri, CallStatus.UNDEFINED, null, lastStatusCode));
                break;
            case pjsip_inv_state.PJSIP_INV_STATE_CALLING:
                mEventMgr.postEvent(new CallStatusEvent(remoteUri, CallStatus.CALLING, null, lastStatusCode));
                break;
            // INCOMING and EARLY have no CallStatus of their own and are reported as UNDEFINED.
            case pjsip_inv_state.PJSIP_INV_STATE_INCOMING:
                mEventMgr.postEvent(new CallStatusEvent(remoteUri, CallStatus.UNDEFINED, null, lastStatusCode));
                break;
            case pjsip_inv_state.PJSIP_INV_STATE_EARLY:
                mEventMgr.postEvent(new CallStatusEvent(remoteUri, CallStatus.UNDEFINED, null, lastStatusCode));
                break;
            case pjsip_inv_state.PJSIP_INV_STATE_CONNECTING:
                mEventMgr.postEvent(new CallStatusEvent(remoteUri, CallStatus.CONNECTING, null, lastStatusCode));
                break;
            case pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED:
                LOG.info("Call CONNECTED state: " + inv_state + ", lastStatus " + lastStatusCode);
                mEventMgr.postEvent(new CallStatusEvent(remoteUri, CallStatus.CONNECTED, null, lastStatusCode));
                break;
            case pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED:
                LOG.info("Call DISCONNECTED state: " + inv_state + ", lastStatus " + lastStatusCode);
                mEventMgr.postEvent(new CallStatusEvent(remoteUri, CallStatus.UNDEFINED, null, lastStatusCode));
                // The reconnect runs one second later rather than inline. This leaves time for a
                // hangup waiting on the latch below to delete the call itself. It is skipped if a
                // different call has since been placed for the URI.
                PjsipCall disconnected = mCallsByUri.get(remoteUri);
                mScheduler.createWorker().schedule(() -> {
                    if (mCallsByUri.get(remoteUri) == disconnected) {
                        scheduleReconnect(remoteUri, lastStatusCode, message);
                    }
                }, 1L, TimeUnit.SECONDS);
                // Releases a hangup() waiting on this URI's latch.
                CountDownLatch latch = mHangupLatch.remove(remoteUri);
                if (latch != null) {
                    latch.countDown();
                }
                break;
            default:
                LOG.warn("Call unknown state: " + inv_state + ", lastStatus " + lastStatusCode);
                mEventMgr.postEvent(new CallStatusEvent(remoteUri, CallStatus.UNDEFINED, null, lastStatusCode));
                break;
        }
    }

    @Override
    public void onVideoMediaConfirmed(String uri, VideoWindow inWindow, VideoPreview outPreview,
                                      VideoInfo videoEncInfo, VideoInfo videoDecInfo) {
        LOG.debug("onVideoMediaActive " + uri);
        handleVideoMedia(uri, inWindow, outPreview, videoEncInfo, videoDecInfo, false);
    }

    @Override
    public void onVideoMediaFmtChanged(String uri, VideoWindow inWindow, VideoPreview outPreview,
                                       VideoInfo videoEncInfo, VideoInfo videoDecInfo, boolean shouldRebind) {
        LOG.debug("onVideoMediaActive " + uri);
        handleVideoMedia(uri, inWindow, outPreview, videoEncInfo, videoDecInfo, shouldRebind);
    }

    @Override
    public void onVideoSetupError(String uri, Exception e) {
        LOG.debug("onVideoSetupError - terminating stream");
        // Terminates instead of reconnecting, so a failing video setup is not redialled.
        hangup(uri, true);
        mEventMgr.postEvent(new CallVideoSetupErrorEvent(uri, e));
    }

    private void handleVideoMedia(String uri, VideoWindow inWindow, VideoPreview outPreview,
                                  VideoInfo videoEncInfo, VideoInfo videoDecInfo, boolean isRebindRequired) {
        int width;
        int height;
        // A preview means outgoing video, so size comes from the encoder. Otherwise the decoder
        // gives the incoming size.
        if (outPreview != null) {
            width = (int)videoEncInfo.getWidth();
            height = (int)videoEncInfo.getHeight();
        } else {
            width = (int)videoDecInfo.getWidth();
            height = (int)videoDecInfo.getHeight();
        }
        // The listener supplies the render target and dispose callback. The window is bound later
        // on the scheduler, not on the pjsip callback thread.
        mEventMgr.postEvent(new VideoMediaActiveEvent(uri, width, height, isRebindRequired, (binder, onDispose) ->
            mScheduler.createWorker().schedule(() -> {
                // On a format change the old renderer is cleaned up before the new one is bound.
                if (isRebindRequired) {
                    Runnable r = mMediaCleanupMap.remove(uri);
                    if (r != null) {
                        LOG.debug("Rebind required. Cleanup old renderer.");
                        r.run();
                    }
                }
                if (inWindow != null) {
                    prepareInWindow(uri, inWindow, binder, onDispose);
                } else {
                    prepareOutWindow(uri, outPreview, binder, onDispose);
                }
            }))
        );
    }

    private void prepareInWindow(String uri, VideoWindow source, Object destination, Runnable onDispose) {
        try {
             mVideoWindowConfigurer.prepareInWindow(Endpoint.instance(), source, destination,
                     run -> mMediaCleanupMap.put(uri, run), onDispose);

             // The configurer must register a cleanup through the callback above. If none is
             // registered, it is treated as a setup error and the call is terminated.
             if (!mMediaCleanupMap.containsKey(uri)) {
                 throw new IllegalStateException("Client should call setOnDispose()");
             }
        } catch (Exception e) {
            LOG.error("Error setting up video in window", e);
            onVideoSetupError(uri, e);
        }
    }

    private void prepareOutWindow(String uri, VideoPreview source, Object destination, Runnable onDispose) {
        try {
            mVideoWindowConfigurer.prepareOutWindow(Endpoint.instance(), source, destination,
                    run -> mMediaCleanupMap.put(uri, run), onDispose);

            // The same cleanup registration rule applies as for the incoming window.
            if (!mMediaCleanupMap.containsKey(uri)) {
                throw new IllegalStateException("Client should call setOnDispose()");
            }
        } catch (Exception e) {
            LOG.error("Error setting up video out window", e);
            onVideoSetupError(uri, e);
        }
    }

    @Override
    public void onStartTalking(String uri, long ssrc) {
        mEventMgr.postEvent(new CallTalkerEvent(uri, ssrc, true));
    }

    @Override
    public void onStopTalking(String uri, long ssrc) {
        mEventMgr.postEvent(new CallTalkerEvent(uri, ssrc, false));
    }

    /**
     * PJSIP function - remember this can be called on another thread from pjsip 's perspective.
     * @param call
     */
    @Override
    public void onIceAddressChanged(PjsipCall call) {
        // Runs on the scheduler, not the pjsip callback thread. It does nothing after delete() or
        // for calls not kept for reconnect.
        mScheduler.createWorker().schedule(() -> {
            if (mDelete) {
                LOG.debug("onIceAddressChanged. CallManager already deleted, returning.");
                return;
            }
            CallState state = mCallsToReconnect.get(call.getUri());
            if (state == null) {
                LOG.debug("onIceAddressChanged: call not configured for reconnect, returning.");
                return;
            }
            LOG.debug("onIceAddressChanged: " + call.getUri());
            hangup(call.getUri(), false);
            VideoDirection dir = call.getVideoDirection();
            if (dir != null && dir != VideoDirection.ANY) {
                makeVideoCall(call.getUri(), dir);
            } else {
                makeAudioCall(call.getUri(), state.isPlaybackMuted(), state.getPlaybackLevel());
            }
            // The context is reset only after the call has been redialled.
            mPjsipContext.reset();
        });
    }

    /**
     * Requests a call reconnect
     * @param remoteUri
     * @param lastStatusCode
     * @see SipEvents#notifyCallStatus(String, int, int, String)
     */
    private void scheduleReconnect(String remoteUri, int lastStatusCode, String message) {

        // Any existing call for the URI is removed and deleted first, so the later makeCall does
        // not hit the "Call already exists" rejection.
        PjsipCall call = mCallsByUri.remove(remoteUri);
        if (call != null) {
            call.delete();
        }
        CallState state = mCallsToReconnect.get(remoteUri);
        if (state != null) {
            // At most one retry is pending per URI. The sweeper and repeated failures can call
            // this often without stacking retries.
            if (state.isReconnectScheduled()) {
                return;
            }
            LOG.debug("Call reconnect scheduled");
            VideoDirection dir = state.getVideoDirection();

            // The delay comes from the retry strategy, keyed on the last SIP status; -1 marks
            // local failures such as an exception or a dead call. The disposable is kept so
            // clearReconnect can cancel a pending retry.
            Disposable disposable = mScheduler.createWorker().schedule(() ->  {
                // State is looked up again when the task runs, because a terminating hangup may
                // have removed it since scheduling. In that case no redial happens.
                CallState tmp = mCallsToReconnect.get(remoteUri);
                if (tmp == null) {
                    LOG.warn("[WARN] Scheduled call reconnect is no longer available:" + remoteUri);
                    return;
                }

                if (mAccount.isDeleted()) {
                    LOG.warn("[WARN] account deleted on reconnect, can not retry.");
                    return;
                }

                // The pending-retry marker is cleared before redialling. If makeCall fails and
                // calls scheduleReconnect again, the isReconnectScheduled check then lets the next
                // retry through instead of dropping it.
                tmp.clearReconnectDisposable();
                makeCall(remoteUri, dir == VideoDirection.ANY ? mCallOpParam : mVideoCallOpParam, dir, state.isPlaybackMuted(), state.getPlaybackLevel());
                }, state.getRetry().getAndIncrement(lastStatusCode), TimeUnit.MILLISECONDS);

            state.setReconnectDisposable(disposable);

        } else {
            // No reconnect state means the call was terminated on purpose, so DISCONNECTED is the
            // final status and nothing is redialled.
            LOG.debug("Call disconnected permanently");
            mEventMgr.postEvent(new CallStatusEvent(remoteUri, CallStatus.DISCONNECTED, message, lastStatusCode));
        }
    }
}
