/*
 * Immutable value describing an audio device by its name and by whether it can capture, play back,
 * or both. Equality and hashing use all three fields, so two instances built from the same name
 * and flags compare equal and can be used as map keys or found in device lists.
 */
package net.dalnovan.client.pjsipwrapper;

import java.util.Objects;

public class AudioDevice {
    private final String mName;
    private final boolean mIsCaptureDevice;
    private final boolean mIsPlaybackDevice;

    public AudioDevice(String inName, boolean isCaptureDevice, boolean isPlaybackDevice) {
        mName = inName;
        mIsCaptureDevice = isCaptureDevice;
        mIsPlaybackDevice = isPlaybackDevice;
    }

    public String getName() {
        return mName;
    }

    public boolean isCaptureDevice() {
        return mIsCaptureDevice;
    }

    public boolean isPlaybackDevice() {
        return mIsPlaybackDevice;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AudioDevice that = (AudioDevice) o;
        // Names are compared with Objects.equals, so two devices with null names and matching
        // flags are equal; hashCode hashes the same three values to stay consistent.
        return isCaptureDevice() == that.isCaptureDevice() &&
                isPlaybackDevice() == that.isPlaybackDevice() &&
                Objects.equals(getName(), that.getName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getName(), isCaptureDevice(), isPlaybackDevice());
    }

    @Override
    public String toString() {
        return "AudioDevice{" +
                "mName='" + mName + '\'' +
                ", mIsCaptureDevice=" + mIsCaptureDevice +
                ", mIsPlaybackDevice=" + mIsPlaybackDevice +
                '}';
    }
}
