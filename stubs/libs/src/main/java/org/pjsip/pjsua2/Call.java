/*
 * Stand-in for org.pjsip.pjsua2.Call (PJSIP's SWIG Java binding, whose native library is not
 * served). An outgoing SIP call of an Account. 002 PjsipCall extends it, overriding nearly every
 * operation and callback; 003 PjSipClient places one audio call through it.
 *
 * makeCall() checks the destination URI, logs the INVITE with the CallOpParam's extra headers
 * (level 4, as PJSIP's message log) and builds the call's media from the CallOpParam (audio
 * and video counts). There is no remote party: the endpoint's worker thread then drives the call
 * through CALLING, EARLY (180 Ringing), CONNECTING and CONFIRMED (200 OK), calling onCallState at
 * each step, and once confirmed makes the media active and calls onCallMediaState. The call audio
 * is a conference bridge port (AudioMedia) that connects to the sound device port without sound;
 * video media get an incoming window id, report the incoming video format once confirmed
 * (onCallMediaEvent with PJMEDIA_EVENT_FMT_CHANGED) and take the stream operations of vidSetStream. hangup()
 * ends the call (200 after confirmation, 487 before) with onCallState(DISCONNECTED); setHold and
 * reinvite/update change the media status and call onCallMediaState. After delete() no callback
 * is made.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Call {
    private static final int CALLING = pjsip_inv_state.PJSIP_INV_STATE_CALLING;
    private static final int EARLY = pjsip_inv_state.PJSIP_INV_STATE_EARLY;
    private static final int CONNECTING = pjsip_inv_state.PJSIP_INV_STATE_CONNECTING;
    private static final int CONFIRMED = pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED;
    private static final int DISCONNECTED = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
    private static final int MEDIA_NONE = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
    private static final int MEDIA_ACTIVE = pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;
    private static final String[] STATE_TEXT = {"NULL", "CALLING", "INCOMING", "EARLY", "CONNECTING", "CONFIRMED", "DISCONNECTED"};
    /** pjsip_redirect_op: do not follow a redirection. */
    private static final int REDIRECT_STOP = 4;
    /** No remote SDP is received, so media streams are reported at these ports of the remote host. */
    private static final int REMOTE_MEDIA_BASE_PORT = 4000;

    private final Account mAccount;
    private final Object mLock = new Object();
    private final List<MediaSlot> mMedia = new ArrayList<>();
    private Endpoint mEndpoint;
    private int mId = -1;
    private String mCallIdString = "";
    private String mRemoteUri = "";
    private String mRemoteHost = "";
    private int mState = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    private int mLastStatusCode;
    private String mLastReason = "";
    private boolean mHangupRequested;
    private volatile boolean mDeleted;
    private SWIGTYPE_p_void mUserData;

    /**
     * One media line of the call.
     */
    private static final class MediaSlot {
        final int mType;
        final AudioMedia mAudio;
        final int mWindowId;
        int mStatus = MEDIA_NONE;
        int mCapDev;
        /**
         * Starts false and is set only by vidSetStream, because the account's auto-transmit
         * setting has no getter in this stub. In PJSUA2, autoTransmitOutgoing starts transmission
         * as soon as the video media becomes active.
         */
        boolean mEncoding;

        MediaSlot(int type, AudioMedia audio, int windowId, int capDev) {
            mType = type;
            mAudio = audio;
            mWindowId = windowId;
            mCapDev = capDev;
        }
    }

    public Call(Account account) {
        mAccount = account;
    }

    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        Endpoint endpoint;
        int id;
        synchronized (mLock) {
            if (mDeleted || mId >= 0) {
                throw new Exception("makeCall: this call object has already been used");
            }
            if (mAccount == null || !mAccount.isUsable()) {
                throw new Exception("makeCall: the account has not been created");
            }
            endpoint = mAccount.endpoint();
            if (!endpoint.isStarted()) {
                throw new Exception("makeCall: the library has not been started");
            }
            String host = sipHost(dstUri);
            CallSetting opt = prm != null ? prm.getOpt() : new CallSetting(true);
            if (opt.getAudioCount() + opt.getVideoCount() <= 0) {
                throw new Exception("makeCall: no media to offer");
            }
            int capDev = mAccount.config().getVideoConfig().getDefaultCaptureDevice();
            for (long i = 0; i < opt.getAudioCount(); i++) {
                mMedia.add(new MediaSlot(pjmedia_type.PJMEDIA_TYPE_AUDIO, new AudioMedia(endpoint.nextPortId()), -1, -1));
            }
            for (long i = 0; i < opt.getVideoCount(); i++) {
                mMedia.add(new MediaSlot(pjmedia_type.PJMEDIA_TYPE_VIDEO, null, endpoint.nextWindowId(), capDev));
            }
            mEndpoint = endpoint;
            mId = id = endpoint.nextCallId();
            mRemoteUri = dstUri;
            mRemoteHost = host;
            mCallIdString = UUID.randomUUID() + "@" + host.replace("[", "").replace("]", "");
        }
        endpoint.log(3, "Call " + id + ": making call to " + dstUri);
        // As PJSIP's message log (level 4): the INVITE's request line and the extra headers it carries.
        StringBuilder invite = new StringBuilder("TX Request msg INVITE (call " + id + "): INVITE " + dstUri + " SIP/2.0");
        for (SipHeader header : prm != null ? prm.getTxOption().getHeaders() : new SipHeaderVector()) {
            invite.append(System.lineSeparator()).append(header.getHName()).append(": ").append(header.getHValue());
        }
        endpoint.log(4, invite.toString());
        // The progress is a fixed script of four posts with delays 0, 100, 200 and 250, whatever
        // the destination, while PJSUA2 reports these states only as responses arrive. advance
        // drops any step at or below the current state, so a late step cannot move the call
        // backwards.
        endpoint.post(() -> advance(CALLING, 0, ""), 0);
        endpoint.post(() -> advance(EARLY, 180, "Ringing"), 100);
        endpoint.post(() -> advance(CONNECTING, 200, "OK"), 200);
        endpoint.post(() -> advance(CONFIRMED, 200, "OK"), 250);
    }

    public void answer(CallOpParam prm) throws Exception {
        synchronized (mLock) {
            // No call here ever reaches INCOMING, so answer always throws, unlike PJSUA2, where it
            // answers an incoming call.
            if (mDeleted || mState != pjsip_inv_state.PJSIP_INV_STATE_INCOMING) {
                throw new Exception("answer: not an incoming call");
            }
        }
    }

    public void hangup(CallOpParam prm) throws Exception {
        Endpoint endpoint;
        synchronized (mLock) {
            checkActive("hangup");
            if (mHangupRequested) {
                return;
            }
            mHangupRequested = true;
            endpoint = mEndpoint;
        }
        endpoint.log(3, "Call " + mId + ": hanging up");
        endpoint.post(this::disconnect, 0);
    }

    public void setHold(CallOpParam prm) throws Exception {
        synchronized (mLock) {
            checkConfirmed("setHold");
        }
        mEndpoint.post(() -> changeMedia(pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD), 0);
    }

    public void reinvite(CallOpParam prm) throws Exception {
        synchronized (mLock) {
            checkConfirmed("reinvite");
        }
        boolean unhold = prm != null && (prm.getOpt().getFlag() & pjsua_call_flag.PJSUA_CALL_UNHOLD) != 0;
        mEndpoint.post(() -> changeMedia(unhold ? MEDIA_ACTIVE : -1), 0);
    }

    public void update(CallOpParam prm) throws Exception {
        synchronized (mLock) {
            checkConfirmed("update");
        }
        boolean unhold = prm != null && (prm.getOpt().getFlag() & pjsua_call_flag.PJSUA_CALL_UNHOLD) != 0;
        mEndpoint.post(() -> changeMedia(unhold ? MEDIA_ACTIVE : -1), 0);
    }

    public void xfer(String dest, CallOpParam prm) throws Exception {
        synchronized (mLock) {
            checkConfirmed("xfer");
            sipHost(dest);
        }
        // Here and in xferReplaces only a log line is produced. No REFER goes out and
        // onCallTransferStatus never fires, unlike PJSUA2, which sends the transfer request.
        mEndpoint.log(3, "Call " + mId + ": transfer to " + dest + " requested");
    }

    public void xferReplaces(Call destCall, CallOpParam prm) throws Exception {
        synchronized (mLock) {
            checkConfirmed("xferReplaces");
        }
        if (destCall == null || !destCall.isActive()) {
            throw new Exception("xferReplaces: destination call is not active");
        }
        mEndpoint.log(3, "Call " + mId + ": attended transfer requested");
    }

    public void processRedirect(int cmd) throws Exception {
        // Calls here are never redirected and onCallRedirected never fires, so this always throws.
        throw new Exception("processRedirect: no redirection is pending");
    }

    public void dialDtmf(String digits) throws Exception {
        synchronized (mLock) {
            checkConfirmed("dialDtmf");
        }
        if (digits == null || !digits.matches("[0-9A-Da-d*#]+")) {
            throw new Exception("dialDtmf: invalid digits " + digits);
        }
        // The digits are only checked and logged, unlike PJSUA2, which sends them as DTMF on the
        // audio stream.
        mEndpoint.log(4, "Call " + mId + ": DTMF " + digits);
    }

    public void sendDtmf(CallSendDtmfParam param) throws Exception {
        // Only the call state is checked; the digits in param are never sent, unlike PJSUA2.
        synchronized (mLock) {
            checkConfirmed("sendDtmf");
        }
    }

    public void sendInstantMessage(SendInstantMessageParam prm) throws Exception {
        synchronized (mLock) {
            // Here and in sendTypingIndication and sendRequest only the call state is checked.
            // Nothing is sent and no status callback follows, unlike PJSUA2, which sends the SIP
            // request.
            checkActive("sendInstantMessage");
        }
    }

    public void sendTypingIndication(SendTypingIndicationParam prm) throws Exception {
        synchronized (mLock) {
            checkActive("sendTypingIndication");
        }
    }

    public void sendRequest(CallSendRequestParam prm) throws Exception {
        synchronized (mLock) {
            checkActive("sendRequest");
        }
    }

    public CallInfo getInfo() throws Exception {
        synchronized (mLock) {
            checkValid("getInfo");
            CallMediaInfoVector media = new CallMediaInfoVector();
            for (MediaSlot slot : mMedia) {
                media.add(new CallMediaInfo(slot.mType, slot.mStatus, slot.mWindowId));
            }
            return new CallInfo(mId, mCallIdString, mRemoteUri, mState, STATE_TEXT[mState], mLastStatusCode, mLastReason, media);
        }
    }

    public boolean isActive() {
        synchronized (mLock) {
            return !mDeleted && mId >= 0 && mState != DISCONNECTED;
        }
    }

    public int getId() {
        synchronized (mLock) {
            return mDeleted ? -1 : mId;
        }
    }

    public boolean hasMedia() {
        synchronized (mLock) {
            for (MediaSlot slot : mMedia) {
                if (slot.mStatus != MEDIA_NONE) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * @return the audio media at the index, or null for a video or inactive media
     */
    public Media getMedia(long medIdx) {
        synchronized (mLock) {
            if (medIdx < 0 || medIdx >= mMedia.size()) {
                return null;
            }
            MediaSlot slot = mMedia.get((int) medIdx);
            return slot.mAudio != null && slot.mStatus != MEDIA_NONE ? slot.mAudio : null;
        }
    }

    /**
     * @param medIdx the media index, or -1 for the first audio media
     * @return the active audio media, or null if there is none
     */
    public AudioMedia getAudioMedia(int medIdx) throws Exception {
        synchronized (mLock) {
            checkValid("getAudioMedia");
            for (int i = 0; i < mMedia.size(); i++) {
                MediaSlot slot = mMedia.get(i);
                if ((medIdx < 0 || medIdx == i) && slot.mAudio != null && slot.mStatus != MEDIA_NONE) {
                    return slot.mAudio;
                }
            }
            // Returns null when no active audio media matches, unlike PJSUA2, which returns the
            // media by value and throws instead.
            return null;
        }
    }

    public int remoteHasCap(int htype, String hname, String token) {
        // pjsip_dialog_cap_status: unknown, as the remote party has sent no capability headers.
        return 0;
    }

    public SWIGTYPE_p_void getUserData() {
        return mUserData;
    }

    public void setUserData(SWIGTYPE_p_void userData) {
        mUserData = userData;
    }

    public int getRemNatType() throws Exception {
        synchronized (mLock) {
            checkActive("getRemNatType");
        }
        // pj_stun_nat_type: unknown, no NAT detection runs.
        return 0;
    }

    public String dump(boolean withMedia, String indent) throws Exception {
        synchronized (mLock) {
            checkValid("dump");
            StringBuilder sb = new StringBuilder();
            sb.append(indent).append("Call ").append(mId).append(": ").append(STATE_TEXT[mState])
                    .append(" to ").append(mRemoteUri).append(", last status ").append(mLastStatusCode)
                    .append(' ').append(mLastReason);
            if (withMedia) {
                for (int i = 0; i < mMedia.size(); i++) {
                    MediaSlot slot = mMedia.get(i);
                    sb.append('\n').append(indent).append("  #").append(i)
                            .append(slot.mType == pjmedia_type.PJMEDIA_TYPE_AUDIO ? " audio" : " video")
                            .append(" status ").append(slot.mStatus);
                }
            }
            return sb.toString();
        }
    }

    /**
     * @return the index of the first active video media, or -1
     */
    public int vidGetStreamIdx() {
        synchronized (mLock) {
            for (int i = 0; i < mMedia.size(); i++) {
                MediaSlot slot = mMedia.get(i);
                if (slot.mType == pjmedia_type.PJMEDIA_TYPE_VIDEO && slot.mStatus != MEDIA_NONE) {
                    return i;
                }
            }
            return -1;
        }
    }

    public boolean vidStreamIsRunning(int medIdx, int dir) {
        synchronized (mLock) {
            if (medIdx < 0 || medIdx >= mMedia.size()) {
                return false;
            }
            MediaSlot slot = mMedia.get(medIdx);
            return slot.mType == pjmedia_type.PJMEDIA_TYPE_VIDEO && slot.mStatus == MEDIA_ACTIVE
                    && ((dir & pjmedia_dir.PJMEDIA_DIR_ENCODING) == 0 || slot.mEncoding);
        }
    }

    public void vidSetStream(int op, CallVidSetStreamParam param) throws Exception {
        synchronized (mLock) {
            checkConfirmed("vidSetStream");
            int index = param.getMedIdx() >= 0 ? param.getMedIdx() : vidGetStreamIdx();
            if (index < 0 || index >= mMedia.size() || mMedia.get(index).mType != pjmedia_type.PJMEDIA_TYPE_VIDEO) {
                throw new Exception("vidSetStream: no video media at index " + index);
            }
            MediaSlot slot = mMedia.get(index);
            switch (op) {
                case pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_NO_OP:
                // A keyframe request changes nothing here, as no video is encoded; PJSUA2 makes
                // the encoder send one.
                case pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_SEND_KEYFRAME:
                    break;
                case pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_REMOVE:
                    slot.mStatus = MEDIA_NONE;
                    slot.mEncoding = false;
                    break;
                case pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_CHANGE_DIR:
                    slot.mEncoding = (param.getDir() & pjmedia_dir.PJMEDIA_DIR_ENCODING) != 0;
                    break;
                case pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_CHANGE_CAP_DEV:
                    mEndpoint.vidDevManager().checkCaptureDevice(param.getCapDev());
                    slot.mCapDev = param.getCapDev();
                    break;
                case pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_START_TRANSMIT:
                    slot.mEncoding = true;
                    break;
                case pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_STOP_TRANSMIT:
                    slot.mEncoding = false;
                    break;
                default:
                    throw new Exception("vidSetStream: unsupported operation " + op);
            }
        }
    }

    public StreamInfo getStreamInfo(long medIdx) throws Exception {
        synchronized (mLock) {
            MediaSlot slot = activeSlot(medIdx, "getStreamInfo");
            VidCodecParam codec = slot.mType == pjmedia_type.PJMEDIA_TYPE_VIDEO
                    ? mEndpoint.getVideoCodecParam("H264") : new VidCodecParam();
            int port = REMOTE_MEDIA_BASE_PORT + 2 * (int) medIdx;
            return new StreamInfo(codec, mRemoteHost + ":" + port, mRemoteHost + ":" + (port + 1));
        }
    }

    public StreamStat getStreamStat(long medIdx) throws Exception {
        synchronized (mLock) {
            activeSlot(medIdx, "getStreamStat");
            // StreamStat here, and MediaTransportInfo in getMedTransportInfo, come back empty
            // because no RTP flows; PJSUA2 fills them from the running stream and transport.
            return new StreamStat();
        }
    }

    public MediaTransportInfo getMedTransportInfo(long medIdx) throws Exception {
        synchronized (mLock) {
            activeSlot(medIdx, "getMedTransportInfo");
            return new MediaTransportInfo();
        }
    }

    /**
     * The media of this stand-in are set up by the call itself, so there is nothing to update.
     */
    public void processMediaUpdate(OnCallMediaStateParam prm) {
    }

    /**
     * Frees the call. A call still in progress is ended without further callbacks.
     */
    public synchronized void delete() {
        Endpoint endpoint;
        synchronized (mLock) {
            if (mDeleted) {
                return;
            }
            mDeleted = true;
            if (mId < 0 || mState == DISCONNECTED) {
                return;
            }
            endMedia();
            mState = DISCONNECTED;
            endpoint = mEndpoint;
        }
        endpoint.log(3, "Call " + mId + ": deleted while active, call ended");
    }

    public void onCallState(OnCallStateParam prm) {
    }

    /**
     * This stub only ever calls onCallState, onCallMediaState and onCallMediaEvent. This callback
     * and the others below never fire, unlike PJSUA2, which raises them from SIP and media events.
     */
    public void onCallTsxState(OnCallTsxStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    public void onCallSdpCreated(OnCallSdpCreatedParam prm) {
    }

    public void onStreamCreated(OnStreamCreatedParam prm) {
    }

    public void onStreamDestroyed(OnStreamDestroyedParam prm) {
    }

    public void onDtmfDigit(OnDtmfDigitParam prm) {
    }

    public void onCallTransferRequest(OnCallTransferRequestParam prm) {
    }

    public void onCallTransferStatus(OnCallTransferStatusParam prm) {
    }

    public void onCallReplaceRequest(OnCallReplaceRequestParam prm) {
    }

    public void onCallReplaced(OnCallReplacedParam prm) {
    }

    public void onCallRxOffer(OnCallRxOfferParam prm) {
    }

    public void onCallRxReinvite(OnCallRxReinviteParam prm) {
    }

    public void onCallTxOffer(OnCallTxOfferParam prm) {
    }

    public void onInstantMessage(OnInstantMessageParam prm) {
    }

    public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
    }

    public void onTypingIndication(OnTypingIndicationParam prm) {
    }

    public int onCallRedirected(OnCallRedirectedParam prm) {
        return REDIRECT_STOP;
    }

    public void onCallMediaTransportState(OnCallMediaTransportStateParam prm) {
    }

    public void onCallMediaEvent(OnCallMediaEventParam prm) {
    }

    public void onCreateMediaTransport(OnCreateMediaTransportParam prm) {
    }

    public void onCreateMediaTransportSrtp(OnCreateMediaTransportSrtpParam prm) {
    }

    /**
     * One step of the outgoing call, run on the worker thread. Steps after a hangup or delete are
     * dropped.
     */
    private void advance(int state, int statusCode, String reason) {
        synchronized (mLock) {
            if (mDeleted || mState == DISCONNECTED || mState >= state) {
                return;
            }
            mState = state;
            mLastStatusCode = statusCode;
            mLastReason = reason;
            if (state == CONFIRMED) {
                for (MediaSlot slot : mMedia) {
                    slot.mStatus = MEDIA_ACTIVE;
                }
            }
        }
        mEndpoint.log(3, "Call " + mId + ": state changed to " + STATE_TEXT[state]
                + (statusCode > 0 ? " (" + statusCode + " " + reason + ")" : ""));
        onCallState(new OnCallStateParam());
        if (state == CONFIRMED) {
            synchronized (mLock) {
                if (mDeleted || mState != CONFIRMED) {
                    return;
                }
            }
            onCallMediaState(new OnCallMediaStateParam());
            // The far end's video: the first frame decoded reports the incoming format, as the
            // native stack's PJMEDIA_EVENT_FMT_CHANGED does (size of the H264 decoding format).
            if (vidGetStreamIdx() >= 0) {
                mEndpoint.post(this::videoFormatKnown, 50);
            }
        }
    }

    private void videoFormatKnown() {
        OnCallMediaEventParam event = new OnCallMediaEventParam();
        synchronized (mLock) {
            if (mDeleted || mState != CONFIRMED) {
                return;
            }
            try {
                MediaFormatVideo dec = mEndpoint.getVideoCodecParam("H264").getDecFmt();
                event.getEv().setFmtChanged(dec.getWidth(), dec.getHeight());
            } catch (Exception e) {
                return;
            }
        }
        onCallMediaEvent(event);
    }

    /**
     * Ends the call on the worker thread after hangup(): a BYE after confirmation, a CANCEL
     * before it.
     */
    private void disconnect() {
        synchronized (mLock) {
            if (mDeleted || mState == DISCONNECTED) {
                return;
            }
            boolean confirmed = mState == CONFIRMED;
            mLastStatusCode = confirmed ? 200 : 487;
            mLastReason = confirmed ? "Normal call clearing" : "Request Terminated";
            endMedia();
            mState = DISCONNECTED;
        }
        mEndpoint.log(3, "Call " + mId + ": state changed to DISCONNECTED (" + mLastStatusCode + " " + mLastReason + ")");
        onCallState(new OnCallStateParam());
    }

    /**
     * Applies a media status from a hold or re-INVITE (-1 keeps the status) and reports it.
     */
    private void changeMedia(int status) {
        synchronized (mLock) {
            if (mDeleted || mState != CONFIRMED) {
                return;
            }
            if (status >= 0) {
                for (MediaSlot slot : mMedia) {
                    if (slot.mStatus != MEDIA_NONE) {
                        slot.mStatus = status;
                    }
                }
            }
        }
        onCallMediaState(new OnCallMediaStateParam());
    }

    private void endMedia() {
        for (MediaSlot slot : mMedia) {
            slot.mStatus = MEDIA_NONE;
            slot.mEncoding = false;
            if (slot.mAudio != null) {
                slot.mAudio.deactivate();
            }
        }
    }

    private MediaSlot activeSlot(long medIdx, String op) throws Exception {
        checkActive(op);
        if (medIdx < 0 || medIdx >= mMedia.size() || mMedia.get((int) medIdx).mStatus == MEDIA_NONE) {
            throw new Exception(op + ": no active media at index " + medIdx);
        }
        return mMedia.get((int) medIdx);
    }

    private void checkValid(String op) throws Exception {
        if (mDeleted || mId < 0) {
            throw new Exception(op + ": invalid call");
        }
    }

    private void checkActive(String op) throws Exception {
        checkValid(op);
        if (mState == DISCONNECTED) {
            throw new Exception(op + ": call has been disconnected");
        }
    }

    private void checkConfirmed(String op) throws Exception {
        checkActive(op);
        if (mState != CONFIRMED) {
            throw new Exception(op + ": call is not confirmed");
        }
    }

    /**
     * @return the host part of a sip: or sips: URI (optionally in angle brackets)
     */
    private static String sipHost(String uri) throws Exception {
        String value = uri == null ? "" : uri.trim();
        int open = value.indexOf('<');
        if (open >= 0) {
            int close = value.indexOf('>', open);
            value = value.substring(open + 1, close > open ? close : value.length());
        }
        String lower = value.toLowerCase();
        String rest;
        if (lower.startsWith("sips:")) {
            rest = value.substring(5);
        } else if (lower.startsWith("sip:")) {
            rest = value.substring(4);
        } else {
            throw new Exception("invalid SIP URI " + uri);
        }
        int at = rest.indexOf('@');
        if (at >= 0) {
            rest = rest.substring(at + 1);
        }
        int end;
        if (rest.startsWith("[")) {
            end = rest.indexOf(']') + 1;
        } else {
            end = 0;
            while (end < rest.length() && ":;?".indexOf(rest.charAt(end)) < 0) {
                end++;
            }
        }
        if (end <= 0) {
            throw new Exception("invalid SIP URI " + uri);
        }
        return rest.substring(0, end);
    }
}
