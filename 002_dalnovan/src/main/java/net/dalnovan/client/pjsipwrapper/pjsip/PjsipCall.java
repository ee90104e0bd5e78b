/*
 * Wraps a pjsua2 call so that one outbound SIP call can be placed, tracked and torn down while its
 * audio, video and talker changes go to a SipEvents listener. The public makeCall and hangup
 * overrides throw, so every dial and hang-up goes through the package-private versions, which use
 * the URI and CallOpParam given at construction. After delete() runs, or onCallState sees a
 * disconnect, the volatile mMarkForDelete flag makes most overrides return null, -1 or false or
 * skip the native call. onCallMediaState stores the audio media and video objects, and the mute,
 * volume and camera helpers act on them, reading and writing the shared CallState.
 */
package net.dalnovan.client.pjsipwrapper.pjsip;

import java.util.ArrayList;
import java.util.List;

import net.dalnovan.client.pjsipwrapper.VideoDirection;
import net.dalnovan.client.pjsipwrapper.VideoInfo;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSendDtmfParam;
import org.pjsip.pjsua2.CallSendRequestParam;
import org.pjsip.pjsua2.CallVidSetStreamParam;
import org.pjsip.pjsua2.CsrcEvent;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.MediaFormatVideo;
import org.pjsip.pjsua2.MediaTransportInfo;
import org.pjsip.pjsua2.OnCallMediaEventParam;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallMediaTransportStateParam;
import org.pjsip.pjsua2.OnCallRedirectedParam;
import org.pjsip.pjsua2.OnCallReplaceRequestParam;
import org.pjsip.pjsua2.OnCallReplacedParam;
import org.pjsip.pjsua2.OnCallRxOfferParam;
import org.pjsip.pjsua2.OnCallRxReinviteParam;
import org.pjsip.pjsua2.OnCallSdpCreatedParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnCallTransferRequestParam;
import org.pjsip.pjsua2.OnCallTransferStatusParam;
import org.pjsip.pjsua2.OnCallTsxStateParam;
import org.pjsip.pjsua2.OnCallTxOfferParam;
import org.pjsip.pjsua2.OnCreateMediaTransportParam;
import org.pjsip.pjsua2.OnCreateMediaTransportSrtpParam;
import org.pjsip.pjsua2.OnDtmfDigitParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnInstantMessageStatusParam;
import org.pjsip.pjsua2.OnStreamCreatedParam;
import org.pjsip.pjsua2.OnStreamDestroyedParam;
import org.pjsip.pjsua2.OnTypingIndicationParam;
import org.pjsip.pjsua2.SWIGTYPE_p_void;
import org.pjsip.pjsua2.SendInstantMessageParam;
import org.pjsip.pjsua2.SendTypingIndicationParam;
import org.pjsip.pjsua2.StreamInfo;
import org.pjsip.pjsua2.StreamStat;
import org.pjsip.pjsua2.VidCodecParam;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.pjmedia_dir;
import org.pjsip.pjsua2.pjmedia_event_type;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsua_call_media_status;
import org.pjsip.pjsua2.pjsua_call_vid_strm_op;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One call on an account. Most overrides first check mMarkForDelete, then log with mMediaId and
 * forward to Call; the few that hold logic are described where they appear.
 */
@SuppressWarnings("FieldCanBeLocal")
class PjsipCall extends Call {
    private final static Logger LOG = LoggerFactory.getLogger(PjsipCall.class);
    private final CallOpParam mCallOpParam;
    private final SipEvents mSipEventsListener;
    private final String mUri;
    private final AccountConfig mAccountConfig;
    private final CallState mCallState;
    private VideoWindow mInVideoWindow;
    private VideoPreview mCameraVideoPreview;
    private AudioMedia mAudioMedia;
    /**
     * Set by delete() and by onCallState once the call is disconnected or its info can't be read;
     * it is never cleared. It is volatile because pjsua2 callbacks and the caller's thread both
     * read it.
     */
    private volatile boolean mMarkForDelete = false;
    /**
     * Guards delete() so super.delete() runs at most once, even if delete() is called again.
     */
    private volatile boolean mDeleted = false;
    /**
     * Starts true, so isCaptureMuted reports muted until muteCapture is first called with false.
     */
    private boolean mMutedCapture = true;
    /**
     * Built once, by the first confirmed video media in onCallMediaState; updateCaptureCamera and
     * vidSetStream(int) reuse it, so both depend on that step having run.
     */
    private CallVidSetStreamParam mVideoSParam;
    /**
     * Empty until onCallState sees the CALLING state and copies the SIP Call-ID from CallInfo.
     */
    private String mCallId = "";
    /**
     * Contributing sources from the last CSRC event; replaced, not updated in place, on each event
     * so the next event can be compared with it. The capacity of 16 matches the 16 CSRC slots read
     * there.
     */
    private List<Long> mTalkers = new ArrayList<>(16);
    /**
     * Long.MAX_VALUE until makeCall() runs; in requiresReconnect this makes the elapsed time
     * negative, so the time limit is never treated as exceeded before dialing.
     */
    private long mMakeCallTime = Long.MAX_VALUE;
    /**
     * Null until makeCall() sets it from mUri, so log lines written before dialing show null here.
     */
    private String mMediaId;

    /**
     * Only stores its arguments; nothing is dialed until makeCall() is called.
     */
    PjsipCall(Account acc, AccountConfig accountConfig, CallOpParam callOpParam, SipEvents listener, String uri, CallState state) {
        super(acc);
        mAccountConfig = accountConfig;
        mCallOpParam = callOpParam;
        mSipEventsListener = listener;
        mUri = uri;
        mCallState = state;
    }

    public static String getMediaId(String dstUri) {
        if (dstUri == null || dstUri.isEmpty())
            return null;
        int sipsIndex = dstUri.indexOf("sips:");
        int atIndex = dstUri.indexOf("@");
        // Since sipsIndex must be 0, the test atIndex <= 5 is what requires at least one character
        // between the prefix and the "@".
        if (sipsIndex != 0 || atIndex <= sipsIndex || atIndex <= 5)
            return null;
        return dstUri.substring(5, atIndex);
    }

    public VideoDirection getVideoDirection() {
        return mCallState.getVideoDirection();
    }

    public CallOpParam getCallOpParam() {
        return mCallOpParam;
    }

    /**
     * Does nothing until onCallMediaState has built mVideoSParam. After that it switches the
     * encoding stream's capture device to the given id.
     */
    public void updateCaptureCamera(int id) {
        if (mVideoSParam == null) return;
        try {
            mVideoSParam.setDir(pjmedia_dir.PJMEDIA_DIR_ENCODING);
            mVideoSParam.setCapDev(id);
            vidSetStream(pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_CHANGE_CAP_DEV, mVideoSParam);
            // A preview exists only after video was confirmed. The preview is then rebuilt on the
            // new device, and the listener is told with the flag set to true. On the first call
            // from onCallMediaState the preview is still null, so nothing is sent.
            if (mCameraVideoPreview != null) {
                mCameraVideoPreview = new VideoPreview(id);
                mSipEventsListener.onVideoMediaFmtChanged(getUri(), mInVideoWindow, mCameraVideoPreview, getVideoEncInfo(), getVideoDecInfo(), true);
            }
        } catch (Exception e) {
            LOG.error("Unable to update capture device on stream", e);
        }
    }

    /**
     * Maps the pjsip invite state to CallStatus. NULL, CALLING, INCOMING and EARLY all count as
     * CALLING, CONNECTING as CONNECTING, CONFIRMED as CONNECTED, DISCONNECTED as DISCONNECTED, and
     * any other value as UNDEFINED.
     */
    public CallStatus getCallStatus() {
        CallStatus status;
        try {
            CallInfo info = getInfo();
            // getInfo() returns null once the call is marked for delete, so a deleted or
            // disconnected call reports UNDEFINED, not DISCONNECTED.
            if (info == null) {
                return CallStatus.UNDEFINED;
            }
            int invState = info.getState();
            if (invState == pjsip_inv_state.PJSIP_INV_STATE_NULL) {
                status = CallStatus.CALLING;
            } else if (invState == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
                status = CallStatus.CALLING;
            } else if (invState == pjsip_inv_state.PJSIP_INV_STATE_INCOMING) {
                status = CallStatus.CALLING;
            } else if (invState == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
                status = CallStatus.CALLING;
            } else if (invState == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
                status = CallStatus.CONNECTING;
            } else if (invState == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                status = CallStatus.CONNECTED;
            } else if (invState == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                status = CallStatus.DISCONNECTED;
            } else {
                status = CallStatus.UNDEFINED;
            }
        } catch (Exception e) {
            LOG.error("Unable to get call status on: " + getUri(), e);
            status = CallStatus.ERROR;
        }
        return status;
    }

    /**
     * Uses the stored mVideoSParam, which is null until video has been set up in onCallMediaState.
     */
    public void vidSetStream(int pjsua_call_vid_strm_op) throws Exception {
        vidSetStream(pjsua_call_vid_strm_op, mVideoSParam);

    }
    public String getCallIdString() {
        return mCallId;
    }

    /**
     * Returns null instead of asking pjsua2 once the call is marked. Every method that checks its
     * result for null depends on this.
     */
    @Override
    public CallInfo getInfo() throws Exception {
        if (mMarkForDelete) {
            return null;
        }
        CallInfo ci = super.getInfo();
        return ci;
    }

    /**
     * Synchronized, and mDeleted is tested first, so calls from several threads cause only one
     * native delete. Setting mMarkForDelete first makes the other overrides stop using the native
     * object.
     */
    @Override
    public synchronized void delete() {
        if (mDeleted) return;
        LOG.debug("delete " + mMediaId);
        mMarkForDelete = true;
        mDeleted = true;
        super.delete();
    }

    @Override
    public boolean isActive() {
        if (mMarkForDelete) {
            return false;
        }
        boolean result = super.isActive();
        LOG.debug("[isActive][" + mMediaId + "]" + result);
        return result;
    }

    @Override
    public int getId() {
        if (mMarkForDelete) {
            return -1;
        }
        int id = super.getId();
        LOG.debug("[getId][" + mMediaId + "]" + id);
        return id;
    }

    @Override
    public boolean hasMedia() {
        if (mMarkForDelete) {
            return false;
        }
        boolean result = super.hasMedia();
        LOG.debug("[hasMedia][" + mMediaId + "]" + result);
        return result;
    }

    @Override
    public Media getMedia(long medIdx) {
        if (mMarkForDelete) {
            return null;
        }
        Media media = super.getMedia(medIdx);
        LOG.debug("[getMedia][" + mMediaId + "]" + media);
        return media;
    }

    @Override
    public int remoteHasCap(int htype, String hname, String token) {
        if (mMarkForDelete) {
            return -1;
        }
        int pjsip_dialog_cap_status = super.remoteHasCap(htype, hname, token);
        LOG.debug("[remoteHasCap][" + mMediaId + "]" + pjsip_dialog_cap_status);
        return pjsip_dialog_cap_status;
    }

    @Override
    public SWIGTYPE_p_void getUserData() {
        if (mMarkForDelete) {
            return null;
        }
        SWIGTYPE_p_void userData = super.getUserData();
        LOG.debug("[getUserData][" + mMediaId + "]" + userData);
        return userData;
    }

    @Override
    public void setUserData(SWIGTYPE_p_void userData) {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[user_data][" + mMediaId + "]");
        super.setUserData(userData);
    }

    @Override
    public int getRemNatType() throws Exception {
        if (mMarkForDelete) {
            return -1;
        }
        int pj_stun_nat_type = super.getRemNatType();
        LOG.debug("[getRemNatType][" + mMediaId + "]" + pj_stun_nat_type);
        return pj_stun_nat_type;
    }

    /**
     * Blocked so that callers can't dial with a different URI or params than those this object
     * tracks; use the package-private makeCall().
     */
    @Override
    public void makeCall(String dstUri, CallOpParam callOpParam) throws Exception {
        throw new IllegalAccessException("Use makeCall() instead for proper call management");
    }

    /**
     * Dials the stored URI with the stored params. It also derives mMediaId for logging and
     * records the start time that requiresReconnect measures from. A call that is already marked
     * is not dialed again.
     */
    void makeCall() throws Exception {
        if (mMarkForDelete) {
            return;
        }
        mMediaId = getMediaId(mUri);
        LOG.debug("[makeCall][" + mMediaId + "]");
        mMakeCallTime = System.currentTimeMillis();
        super.makeCall(mUri, mCallOpParam);
    }

    /**
     * Returns true when the call info is gone, when reading it fails, or when at least 3 minutes
     * (180000 ms) have passed since makeCall() and the call is still not CONFIRMED. For example,
     * checked 200000 ms after dialing in EARLY state it returns true, but a CONFIRMED call never
     * does.
     */
    boolean requiresReconnect() {
        try {
            CallInfo info = getInfo();
            if (info == null) {
                LOG.info("Call info is null, requires reconnect {}", mMediaId);
                return true;
            }
            // Before makeCall() this is the current time minus Long.MAX_VALUE, a negative number,
            // so the check below returns false.
            long timeDiff = System.currentTimeMillis() - mMakeCallTime;
            long limit = 3 * 60 * 1000L;
            if (timeDiff < limit) {
                return false;
            }
            if (info.getState() != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                LOG.info("Call is not confirmed after 2 minutes, requires reconnect {}", mMediaId);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            LOG.error("Error when checking for reconnect");
            return true;
        }
    }

    @Override
    public void answer(CallOpParam prm) throws Exception {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[answer][" + mMediaId + "]" + prm);
        super.answer(prm);
    }

    /**
     * Blocked for the same reason as makeCall(String, CallOpParam): hangup() always uses the
     * CallOpParam given at construction.
     */
    @Override
    public void hangup(CallOpParam prm) throws Exception {
        throw new IllegalAccessException("Use hangup() instead for proper call management");
    }

    /**
     * A call that is already marked for delete is not hung up again; the hang-up itself reuses the
     * constructor's CallOpParam.
     */
    void hangup() throws Exception {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[hangup][" + mMediaId + "]");
        super.hangup(mCallOpParam);
    }

    @Override
    public void setHold(CallOpParam prm) throws Exception {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[setHold][" + mMediaId + "]" + prm);
        super.setHold(prm);
    }

    @Override
    public void reinvite(CallOpParam prm) throws Exception {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[reinvite][" + mMediaId + "]" + prm);
        super.reinvite(prm);
    }

    @Override
    public void update(CallOpParam prm) throws Exception {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[update][" + mMediaId + "]" + prm);
        super.update(prm);
    }

    @Override
    public void xfer(String dest, CallOpParam prm) throws Exception {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[xfer][" + mMediaId + "]" + dest + " CallOpParam " + prm);
        super.xfer(dest, prm);
    }

    @Override
    public void xferReplaces(Call destCall, CallOpParam prm) throws Exception {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[xferReplaces] dest_call" + destCall);
        super.xferReplaces(destCall, prm);
    }

    @Override
    public void processRedirect(int pjsip_redirect_op) throws Exception {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[processRedirect][" + mMediaId + "]" + pjsip_redirect_op);
        super.processRedirect(pjsip_redirect_op);
    }

    @Override
    public void dialDtmf(String digits) throws Exception {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[dialDtmf][" + mMediaId + "]" + digits);
        super.dialDtmf(digits);
    }

    @Override
    public void sendDtmf(CallSendDtmfParam param) throws Exception {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[sendDtmf][" + mMediaId + "]" + param);
        super.sendDtmf(param);
    }

    @Override
    public void sendInstantMessage(SendInstantMessageParam prm) throws Exception {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[sendInstantMessage][" + mMediaId + "]" + prm);
        super.sendInstantMessage(prm);
    }

    @Override
    public void sendTypingIndication(SendTypingIndicationParam prm) throws Exception {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[sendTypingIndication][" + mMediaId + "]" + prm);
        super.sendTypingIndication(prm);
    }

    @Override
    public void sendRequest(CallSendRequestParam prm) throws Exception {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[sendRequest][" + mMediaId + "]" + prm);
        super.sendRequest(prm);
    }

    @Override
    public String dump(boolean withMedia, String indent) throws Exception {
        if (mMarkForDelete) {
            return null;
        }
        String s = super.dump(withMedia, indent);
        LOG.debug("[dump][" + mMediaId + "]" + withMedia + " indent " + indent + " res str " + s);
        return s;
    }

    @Override
    public int vidGetStreamIdx() {
        if (mMarkForDelete) {
            return -1;
        }
        int streamIdx = super.vidGetStreamIdx();
        LOG.debug("[vidGetStreamIdx][" + mMediaId + "]" + streamIdx);
        return streamIdx;
    }

    @Override
    public boolean vidStreamIsRunning(int medIdx, int pjmedia_dir) {
        if (mMarkForDelete) {
            return false;
        }
        boolean result = super.vidStreamIsRunning(medIdx, pjmedia_dir);
        LOG.debug("[vidStreamIsRunning][" + mMediaId + "]" + medIdx + " dir " + pjmedia_dir + " b " + result);
        return result;
    }

    @Override
    public void vidSetStream(int pjsua_call_vid_strm_op, CallVidSetStreamParam param) throws Exception {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[vidSetStream][" + mMediaId + "]");
        super.vidSetStream(pjsua_call_vid_strm_op, param);
    }

    @Override
    public StreamInfo getStreamInfo(long medIdx) throws Exception {
        if (mMarkForDelete) {
            return null;
        }
        StreamInfo si = super.getStreamInfo(medIdx);
        LOG.debug("[getStreamInfo][" + mMediaId + "]" + medIdx);
        return si;
    }

    @Override
    public StreamStat getStreamStat(long medIdx) throws Exception {
        if (mMarkForDelete) {
            return null;
        }
        StreamStat ss = super.getStreamStat(medIdx);
        LOG.debug("[getStreamStat][" + mMediaId + "]" + medIdx);
        return ss;
    }

    @Override
    public MediaTransportInfo getMedTransportInfo(long medIdx) throws Exception {
        if (mMarkForDelete) {
            return null;
        }
        MediaTransportInfo mt = super.getMedTransportInfo(medIdx);
        LOG.debug("[getMedTransportInfo][" + mMediaId + "]" + medIdx);
        return mt;
    }

    @Override
    public void processMediaUpdate(OnCallMediaStateParam prm) {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[processMediaUpdate][" + mMediaId + "]" + prm);
        super.processMediaUpdate(prm);
    }

    /**
     * This is the only callback that still forwards to Call after the call is marked, so the
     * pjsua2 state handling keeps running during teardown.
     */
    @Override
    public void onCallState(OnCallStateParam prm) {
        if (mMarkForDelete) {
            super.onCallState(prm);
            return;
        }
        CallInfo ci = null;
        try {
            ci = getInfo();
            if (ci != null) {
                LOG.debug(String.format("[onCallState]: callID=%d, call-ID=%s, curState=%s," + " lastStatus=%d, mediaID=%s",
                        ci.getId(), mCallId, ci.getStateText(), ci.getLastStatusCode(), mMediaId));
            }
            // A null info (already marked) is treated the same as DISCONNECTED; both set the flag
            // that makes the later callbacks and operations return early.
            if (ci == null || ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                LOG.info("Call is disconnected... deleting");
                mMarkForDelete = true;
            } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
                mCallId = ci.getCallIdString();
            } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                // Reaching CONFIRMED clears the retry counter held in the shared CallState, so
                // retries are counted afresh for the next failure.
                mCallState.getRetry().reset();
            }
            // The listener gets every state change that has readable info, including DISCONNECTED,
            // and it gets it after the flag above is set.
            if (ci != null && mSipEventsListener != null) {
                mSipEventsListener.notifyCallStatus(ci.getRemoteUri(), ci.getState(), ci.getLastStatusCode(), ci.getLastReason());
            }
        } catch (Exception e) {
            LOG.error(String.format("getInfo() error for %s", mMediaId), e);
        }
        // Reached even if reading the info threw, so Call always sees the state change.
        super.onCallState(prm);
    }

    @Override
    public void onCallTsxState(OnCallTsxStateParam prm) {
        if (mMarkForDelete) {
            return;
        }
        try {
            LOG.debug("[onCallTsxState][" + mMediaId + "]" + prm.getE().getType());
        } catch (Exception e) {
            LOG.debug("[onCallTsxState] Logs failed due", e);
        }
        super.onCallTsxState(prm);
    }

    /**
     * Walks each media line of the call. Active or remote-held audio is stored as mAudioMedia and
     * given the saved mute and volume, and confirmed video is started or shown according to the
     * CallState video direction. When the call disconnects, the video objects are released.
     */
    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        if (mMarkForDelete) {
            return;
        }
        CallInfo ci;
        try {
            ci = getInfo();
            if (ci == null) {
                return;
            }
            LOG.debug("[onCallMediaState][" + mMediaId + "]" + ci.getState());
        } catch (Exception e) {
            LOG.debug("[onCallMediaState][" + mMediaId + "]", e);
            return;
        }
        // The index of each media line is also used as the index for getMedia and as the video
        // stream's media index.
        CallMediaInfoVector cmiv = ci.getMedia();
        for (int index = 0; index < cmiv.size(); ++index) {
            CallMediaInfo cmi = cmiv.get(index);
            LOG.info("CallMediaInfo type:" + cmi.getType());
            LOG.info("CallMediaInfo status:" + cmi.getStatus());
            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
                    (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ||
                            cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {
                LOG.info("AudioMedia status:" + cmi.getStatus());
                try {
                    Media media = getMedia(index);
                    if (media != null) {
                        // mutePlayback and setPlaybackVolume work only on this stored media; until
                        // it is set, both return without doing anything.
                        mAudioMedia = AudioMedia.typecastFromMedia(media);
                        if (mSipEventsListener != null) {
                            mSipEventsListener.onAdjustTxLevel(mAudioMedia);
                            mSipEventsListener.onAdjustRxLevel(mAudioMedia);
                        }

                        // Connect the call a.m. to sound device
                        // only do it when call state is confirmed
                        if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                            mutePlayback(mCallState.isPlaybackMuted());
                            setPlaybackVolume(mCallState.getPlaybackLevel());
                            LOG.debug("[onCallMediaState] startTransmit");
                        }
                    } else {
                        // A null media ends the whole method: the remaining media lines are
                        // skipped and Call.onCallMediaState is not called.
                        return;
                    }
                } catch (Exception e) {
                    LOG.error("Error messing with audio: " + e);
                }
            } else if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_VIDEO) {
                if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                    LOG.info("VideoMedia status:" + cmi.getStatus());
                    // Connect the call video based on the video direction
                    VideoDirection dir = mCallState.getVideoDirection();
                    if (dir == VideoDirection.SEND || dir == VideoDirection.ANY) {
                        try {
                            // Send our camera
                            int deviceId = mAccountConfig.getVideoConfig().getDefaultCaptureDevice();
                            // Built only on the first confirmed video update, and bound to this
                            // media index. Later re-invites reuse it even if the video moves to
                            // another index.
                            if (mVideoSParam == null) {
                                mVideoSParam = new CallVidSetStreamParam();
                                mVideoSParam.setDir(pjmedia_dir.PJMEDIA_DIR_ENCODING);
                                mVideoSParam.setMedIdx(index);
                                updateCaptureCamera(deviceId);
                            }
                            // Transmission is started only if the encoding stream isn't already
                            // running, so repeated media updates don't restart it.
                            if (!vidStreamIsRunning(index, pjmedia_dir.PJMEDIA_DIR_ENCODING)) {
                                vidSetStream(pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_START_TRANSMIT, mVideoSParam);
                            }
                            // The listener hears about confirmed video once per preview. With
                            // direction ANY this runs before the incoming window below is built,
                            // so on the first pass mInVideoWindow is still null.
                            if (mCameraVideoPreview == null) {
                                mCameraVideoPreview = new VideoPreview(deviceId);
                                mSipEventsListener.onVideoMediaConfirmed(getUri(), mInVideoWindow, mCameraVideoPreview, getVideoEncInfo(), getVideoDecInfo());
                            }
                        } catch (Exception e) {
                            LOG.error("Unable to show outgoing video", e);
                            if (mSipEventsListener != null) {
                                mSipEventsListener.onVideoSetupError(mUri, e);
                            }
                        }
                    }
                    if (dir == VideoDirection.RECEIVE || dir == VideoDirection.ANY) {
                        // Incoming video
                        if (mInVideoWindow == null) {
                            mInVideoWindow = new VideoWindow(cmi.getVideoIncomingWindowId());
                        } else {
                            LOG.debug("Possible re-invite");
                            mInVideoWindow = new VideoWindow(cmi.getVideoIncomingWindowId());
                            mSipEventsListener.onVideoMediaFmtChanged(getUri(), mInVideoWindow, mCameraVideoPreview, getVideoEncInfo(), getVideoDecInfo(), true);
                        }
                    }
                } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                    if (mCameraVideoPreview != null) {
                        try {
                            mCameraVideoPreview.stop();
                        } catch (Exception e) {
                            LOG.error("Unable to stop already showing outgoing video", e);
                        }
                        mCameraVideoPreview = null;
                    }
                    if (mInVideoWindow != null) {
                        try {
                            mInVideoWindow.Show(false);
                        } catch (Exception e) {
                            LOG.error("Unable to stop already showing incoming video", e);
                        }
                        mInVideoWindow = null;
                    }
                }
            }
        }
        super.onCallMediaState(prm);
    }

    /**
     * Reads the encoding width and height from the codec parameters of the current video stream.
     * Any failure is logged and returns null, as does a marked call.
     */
    public VideoInfo getVideoEncInfo() {
        if (mMarkForDelete) {
            return null;
        }
        VideoInfo videoInfo = null;
        try {
            VidCodecParam vidCodecParam = getStreamInfo(vidGetStreamIdx()).getVidCodecParam();
            MediaFormatVideo encFmt = vidCodecParam.getEncFmt();
            videoInfo = new VideoInfo(encFmt.getWidth(), encFmt.getHeight());
        } catch (Exception e) {
            LOG.error("Unable to get video resolution", e);
        }
        return videoInfo;
    }

    /**
     * Reads the decoding width and height of the current video stream in the same way; it returns
     * null on a marked call or any failure.
     */
    public VideoInfo getVideoDecInfo() {
        if (mMarkForDelete) {
            return null;
        }
        VideoInfo videoInfo = null;
        try {
            VidCodecParam vidCodecParam = getStreamInfo(vidGetStreamIdx()).getVidCodecParam();
            MediaFormatVideo encFmt = vidCodecParam.getDecFmt();
            videoInfo = new VideoInfo(encFmt.getWidth(), encFmt.getHeight());
        } catch (Exception e) {
            LOG.error("Unable to get video resolution", e);
        }
        return videoInfo;
    }

    @Override
    public void onCallSdpCreated(OnCallSdpCreatedParam prm) {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[onCallSdpCreated][" + mMediaId + "]" + prm.getSdp().getWholeSdp());
        super.onCallSdpCreated(prm);
    }

    @Override
    public void onStreamCreated(OnStreamCreatedParam prm) {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[onStreamCreated][" + mMediaId + "]");
        try {
            // Only media index 0 is logged, whichever stream was created.
            StreamInfo streamInfo = getStreamInfo(0);
            LOG.debug("streamInfo.getRemoteRtpAddress=" + streamInfo.getRemoteRtpAddress());
            LOG.debug("streamInfo.getRemoteRtcpAddress=" + streamInfo.getRemoteRtcpAddress());

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStreamCreated(prm);
    }

    @Override
    public void onStreamDestroyed(OnStreamDestroyedParam prm) {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[onStreamDestroyed][" + mMediaId + "]" + prm);
        super.onStreamDestroyed(prm);
    }

    @Override
    public void onDtmfDigit(OnDtmfDigitParam prm) {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[onDtmfDigit][" + mMediaId + "]" + prm);
        super.onDtmfDigit(prm);
    }

    @Override
    public void onCallRxOffer(OnCallRxOfferParam prm) {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[onCallRxOffer][" + mMediaId + "]");
        super.onCallRxOffer(prm);
    }

    @Override
    public int onCallRedirected(OnCallRedirectedParam prm) {
        if (mMarkForDelete) {
            return -1;
        }
        int pjsip_redirect_op = super.onCallRedirected(prm);
        LOG.debug("[onCallRedirected][" + mMediaId + "]");
        return pjsip_redirect_op;
    }

    @Override
    public void onCallMediaEvent(OnCallMediaEventParam prm) {
        if (mMarkForDelete) {
            return;
        }
        // Format changes are passed on only when the video direction is exactly RECEIVE. The
        // listener gets the flag set to false, unlike the re-invite and camera-switch paths, which
        // pass true.
        if (prm.getEv().getType() == pjmedia_event_type.PJMEDIA_EVENT_FMT_CHANGED) {
            if (mCallState.getVideoDirection() == VideoDirection.RECEIVE) {
                prm.getEv().getData().getFmtChanged().getNewWidth();
                prm.getEv().getData().getFmtChanged().getNewHeight();
                if (mSipEventsListener != null) {
                    mSipEventsListener.onVideoMediaFmtChanged(getUri(), mInVideoWindow, mCameraVideoPreview, getVideoEncInfo(), getVideoDecInfo(), false);
                }
            }
        } else
        // CSRC update event: the set of contributing sources (talkers) changed
        if (prm.getEv().getType() == 1279480914) {
            // The event has 16 fixed CSRC slots. All 16 are read in order, and then the list is
            // cut to the count the event reports.
            List<Long> csrc = new ArrayList<>(16);
            CsrcEvent event = prm.getEv().getData().getCsrcEvent();
            csrc.add(event.getCsrc0());
            csrc.add(event.getCsrc1());
            csrc.add(event.getCsrc2());
            csrc.add(event.getCsrc3());
            csrc.add(event.getCsrc4());
            csrc.add(event.getCsrc5());
            csrc.add(event.getCsrc6());
            csrc.add(event.getCsrc7());
            csrc.add(event.getCsrc8());
            csrc.add(event.getCsrc9());
            csrc.add(event.getCsrc10());
            csrc.add(event.getCsrc11());
            csrc.add(event.getCsrc12());
            csrc.add(event.getCsrc13());
            csrc.add(event.getCsrc14());
            csrc.add(event.getCsrc15());

            // Keeps only the first getCc() entries; for example, a count of 2 keeps slots 0 and 1.
            // A count of 0 leaves the list empty, so every current talker is reported as stopped.
            csrc.subList((int) event.getCc(), csrc.size()).clear();

            List<Long> added = new ArrayList<>(5);
            List<Long> removed = new ArrayList<>(5);
            // Compares the new set with the previous one. With old [10, 20] and new [20, 30],
            // added is [30] and removed is [10].
            for (Long id : csrc) {
                if (!mTalkers.contains(id)) {
                    added.add(id);
                }
            }
            for (Long id : mTalkers) {
                if (!csrc.contains(id)) {
                    removed.add(id);
                }
            }
            // Stored before notifying, so the next event is compared with this set even if a
            // listener call throws.
            mTalkers = csrc;
            if (mSipEventsListener != null) {
                // Stops are reported before starts, so the listener sees the talker leave before
                // the new one joins.
                for (Long ssrc : removed) {
                    mSipEventsListener.onStopTalking(getUri(), ssrc);
                }
                for (Long ssrc : added) {
                    mSipEventsListener.onStartTalking(getUri(), ssrc);
                }
            }
        }
        super.onCallMediaEvent(prm);
    }

    @Override
    public void onCallMediaTransportState(OnCallMediaTransportStateParam prm) {
        if (mMarkForDelete) {
            return;
        }
        if (prm == null) {
            LOG.debug("onCallMediaTransportState. null");
        } else {
            LOG.debug("New pjsip media transport state. Status code: " + prm.getStatus() + " getState: " + prm.getState());
            // Only this combination of extension type and ICE operation is passed to the listener,
            // and it passes the call itself. Every other transport state is just logged.
            if (prm.getExtType() == 1) {
                // ICE address change operation
                if (prm.getIceOp() == 3) {
                    mSipEventsListener.onIceAddressChanged(this);
                }
            }
        }
        super.onCallMediaTransportState(prm);
    }

    @Override
    public void onCallReplaced(OnCallReplacedParam prm) {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[onCallReplaced][" + mMediaId + "]");
        super.onCallReplaced(prm);
    }

    @Override
    public void onCallReplaceRequest(OnCallReplaceRequestParam prm) {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[onCallReplaceRequest][" + mMediaId + "]");
        super.onCallReplaceRequest(prm);
    }

    @Override
    public void onCallTransferRequest(OnCallTransferRequestParam prm) {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[onCallTransferRequest][" + mMediaId + "]");
        super.onCallTransferRequest(prm);
    }

    @Override
    public void onCallTransferStatus(OnCallTransferStatusParam prm) {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[onCallTransferStatus][" + mMediaId + "]" + prm);
        super.onCallTransferStatus(prm);
    }

    @Override
    public void onCallTxOffer(OnCallTxOfferParam prm) {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[onCallTxOffer][" + mMediaId + "]");
        super.onCallTxOffer(prm);
    }

    @Override
    public void onCreateMediaTransport(OnCreateMediaTransportParam prm) {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[onCreateMediaTransport][" + mMediaId + "]" + prm);
        super.onCreateMediaTransport(prm);
    }

    @Override
    public void onCreateMediaTransportSrtp(OnCreateMediaTransportSrtpParam prm) {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[onCreateMediaTransportSrtp][" + mMediaId + "]" + prm);
        super.onCreateMediaTransportSrtp(prm);
    }

    @Override
    public void onInstantMessage(OnInstantMessageParam prm) {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[onInstantMessage][" + mMediaId + "]" + prm);
        super.onInstantMessage(prm);
    }

    @Override
    public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[onInstantMessageStatus][" + mMediaId + "]" + prm);
        super.onInstantMessageStatus(prm);
    }

    @Override
    public void onTypingIndication(OnTypingIndicationParam prm) {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[onTypingIndication][" + mMediaId + "]" + prm);
        super.onTypingIndication(prm);
    }

    @Override
    public void onCallRxReinvite(OnCallRxReinviteParam prm) {
        if (mMarkForDelete) {
            return;
        }
        LOG.debug("[onCallRxReinvite][" + mMediaId + "]" + prm);
        super.onCallRxReinvite(prm);
    }

    /**
     * The URI given at construction; it is the key used in every listener callback.
     */
    String getUri() {
        return mUri;
    }

    /**
     * Connects or disconnects the call's audio from the playback device. It does nothing until
     * onCallMediaState has stored mAudioMedia, and the muted state in CallState changes only when
     * the transmit call succeeds.
     */
    void mutePlayback(boolean mute) {
        if (mMarkForDelete) {
            return;
        }
        final AudDevManager audDevManager = PjsipContext.getEndpoint().audDevManager();
        if (audDevManager == null || mAudioMedia == null) {
            return;
        }
        try {
            if (mute) {
                mAudioMedia.stopTransmit(audDevManager.getPlaybackDevMedia());
            } else {
                mAudioMedia.startTransmit(audDevManager.getPlaybackDevMedia());
            }
            mCallState.setPlaybackMuted(mute);
        } catch (Exception e) {
            LOG.error("Unable to mutePlaybackDevice(" + mute + ") on SIP call", e);
        }
    }

    /**
     * Stores the level in CallState before applying it, so it is kept even if the adjustment
     * throws. It is then applied as the transmit level of the call's audio media, which feeds the
     * playback device.
     */
    void setPlaybackVolume(float level) {
        if (mMarkForDelete) {
            return;
        }
        final AudDevManager audDevManager = PjsipContext.getEndpoint().audDevManager();
        if (audDevManager == null || mAudioMedia == null) {
            return;
        }
        try {
            mCallState.setPlaybackLevel(level);
            mAudioMedia.adjustTxLevel(level);
        } catch (Exception e) {
            LOG.error("Unable to set playback volume", e);
        }
    }

    /**
     * Returns the level kept in CallState, not a value read from the media; it is 0 when the call
     * is marked or has no state.
     */
    float getPlaybackVolume() {
        if (mMarkForDelete) {
            return 0;
        }
        if (mCallState == null) {
            return 0;
        }
        try {
            return mCallState.getPlaybackLevel();
        } catch (Exception e) {
            LOG.error("Unable to get playback volume", e);
        }
        return 0;
    }

    /**
     * Connects or disconnects the capture device to every audio media of the call, not only the
     * one stored in mAudioMedia.
     */
    void muteCapture(boolean mute) {
        if (mMarkForDelete) {
            return;
        }
        final AudDevManager audDevManager = PjsipContext.getEndpoint().audDevManager();
        if (audDevManager == null) {
            LOG.warn("[warn] mute capture [{}] and there is no audio manager", mute);
            return;
        }
        try {
            CallInfo ci = getInfo();
            if (ci == null) {
                LOG.warn("[warn] mute capture [{}] and there is no call info", mute);
               return;
            }
            // Recorded before any transmit change, so isCaptureMuted reflects the request even if
            // a later step fails.
            mMutedCapture = mute;
            CallMediaInfoVector cmiv = ci.getMedia();
            int count = 0;
            for (int index = 0; index < cmiv.size(); ++index) {
                CallMediaInfo cmi = cmiv.get(index);
                if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO) {
                    Media media = getMedia(index);
                    if (media != null) {
                        ++count;
                        AudioMedia am = AudioMedia.typecastFromMedia(media);
                        if (mute) {
                            audDevManager.getCaptureDevMedia().stopTransmit(am);
                        } else {
                            audDevManager.getCaptureDevMedia().startTransmit(am);
                        }
                    }
                }
            }
            // Exactly one audio media is expected; a count of zero, or more than one, is logged as
            // a warning but still applied.
            if (count != 1) {
                LOG.warn("[warn] mute capture [{}] unexpected audio medias! {}", mute, count);
            }
        } catch (Exception e) {
            LOG.error("Unable to mutePlaybackDevice(" + mute + ") on SIP call", e);
        }
    }

    /**
     * Read from the shared CallState, so it reports the saved setting even for a call that is
     * marked for delete.
     */
    boolean isPlaybackMuted() {
        LOG.debug("[isPlaybackMuted]" + mCallState.isPlaybackMuted() + "[" + mMediaId + "]");
        return mCallState.isPlaybackMuted();
    }

    /**
     * Reports the last value given to muteCapture, or true if it was never called. It is not read
     * back from the media.
     */
    boolean isCaptureMuted() {
        LOG.debug("[isCaptureMuted]" + mMutedCapture + "[" + mMediaId + "]");
        return mMutedCapture;
    }
}
