/*
 * Stand-in for org.pjsip.pjsua2.AudioDevInfo (PJSIP's SWIG Java binding, whose native library
 * is not served). One audio device of AudDevManager: name and input/output channel counts.
 */
package org.pjsip.pjsua2;

/**
 * Only name and channel counts, read-only; PJSUA2's class adds driver, rate and capability fields.
 */
public class AudioDevInfo {
    private final String mName;
    private final long mInputCount;
    private final long mOutputCount;

    AudioDevInfo(String name, long inputCount, long outputCount) {
        mName = name;
        mInputCount = inputCount;
        mOutputCount = outputCount;
    }

    public String getName() {
        return mName;
    }

    public long getInputCount() {
        return mInputCount;
    }

    public long getOutputCount() {
        return mOutputCount;
    }
}
