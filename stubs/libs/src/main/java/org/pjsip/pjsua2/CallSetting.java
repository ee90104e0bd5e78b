/*
 * Stand-in for org.pjsip.pjsua2.CallSetting (PJSIP's SWIG Java binding, whose native library is
 * not served). The call setting inside CallOpParam: flags (pjsua_call_flag), the number of audio
 * and video media to offer and the keyframe request method. 002 PjsipCallManager sets them;
 * Call.makeCall() builds the call's media from the counts and reinvite() reads the UNHOLD flag.
 */
package org.pjsip.pjsua2;

public class CallSetting {
    private long mFlag;
    private long mAudioCount;
    private long mVideoCount;
    private long mReqKeyframeMethod;

    /**
     * @param useDefaultValues true for the default of one audio and no video media
     */
    public CallSetting(boolean useDefaultValues) {
        if (useDefaultValues) {
            mAudioCount = 1;
        }
    }

    public long getFlag() {
        return mFlag;
    }

    public void setFlag(long flag) {
        mFlag = flag;
    }

    long getAudioCount() {
        return mAudioCount;
    }

    public void setAudioCount(long audioCount) {
        mAudioCount = audioCount;
    }

    long getVideoCount() {
        return mVideoCount;
    }

    public void setVideoCount(long videoCount) {
        mVideoCount = videoCount;
    }

    public void setReqKeyframeMethod(long reqKeyframeMethod) {
        // Stored but never read, while the native stack uses it to choose how keyframes are
        // requested.
        mReqKeyframeMethod = reqKeyframeMethod;
    }
}
