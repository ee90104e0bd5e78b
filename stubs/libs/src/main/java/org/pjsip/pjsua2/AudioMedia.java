/*
 * Stand-in for org.pjsip.pjsua2.AudioMedia (PJSIP's SWIG Java binding, whose native library is not
 * served). An audio port of the conference bridge: a call's audio or the sound device port. 002
 * PjsipCall/PjsipCallManager and 003 PjSipClient connect ports with startTransmit/stopTransmit,
 * set the transmit/receive adjustment levels and read the signal levels. The stand-in keeps the
 * connections and levels but moves no samples, so the signal levels are those of silence (0).
 * A call's port stops working once the call's media ends.
 */
package org.pjsip.pjsua2;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioMedia extends Media {
    private final Set<Integer> mSinks = ConcurrentHashMap.newKeySet();
    private volatile boolean mActive = true;
    private volatile float mTxAdjust = 1f;
    private volatile float mRxAdjust = 1f;

    AudioMedia(int portId) {
        super(portId);
    }

    public static AudioMedia typecastFromMedia(Media media) {
        // Returns the same object when it is already an AudioMedia and null otherwise, whereas
        // PJSUA2 casts the native pointer and wraps any Media without a type check.
        return media instanceof AudioMedia ? (AudioMedia) media : null;
    }

    public void startTransmit(AudioMedia sink) throws Exception {
        checkActive();
        if (sink == null || !sink.mActive) {
            throw new Exception("startTransmit: invalid sink port");
        }
        mSinks.add(sink.portId());
    }

    public void stopTransmit(AudioMedia sink) throws Exception {
        checkActive();
        if (sink != null) {
            mSinks.remove(sink.portId());
        }
    }

    public void adjustTxLevel(float level) throws Exception {
        checkActive();
        mTxAdjust = level;
    }

    public void adjustRxLevel(float level) throws Exception {
        checkActive();
        mRxAdjust = level;
    }

    /**
     * Level (0..255) of the last signal this port sent; no samples flow, so it is silence.
     */
    public long getTxLevel() throws Exception {
        checkActive();
        return 0;
    }

    /**
     * Level (0..255) of the last signal this port received; no samples flow, so it is silence.
     */
    public long getRxLevel() throws Exception {
        checkActive();
        return 0;
    }

    /**
     * Removes the port from the bridge when its call media ends.
     */
    void deactivate() {
        mActive = false;
        mSinks.clear();
    }

    private void checkActive() throws Exception {
        if (!mActive) {
            throw new Exception("audio media port " + portId() + " is no longer in the conference bridge");
        }
    }
}
