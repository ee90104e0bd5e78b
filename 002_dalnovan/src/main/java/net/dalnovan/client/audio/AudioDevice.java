package net.dalnovan.client.audio;

import java.util.Objects;

/**
 * Immutable audio device information
 */
public class AudioDevice {
    /**
     * Equality and hashing use all three fields, so two entries with the same name but different
     * capability flags are different devices. The name may be null.
     */
    private final String mName;
    private final boolean mIsCaptureDevice;
    private final boolean mIsPlaybackDevice;

    /**
     * Create an instance of this class
     *
     * @param name              device name
     * @param isCaptureDevice   whether the device can capture audio
     * @param isPlaybackDevice  whether the device can play audio
     */
    public AudioDevice(final String name,
                       final boolean isCaptureDevice,
                       final boolean isPlaybackDevice) {
        mName = name;
        mIsCaptureDevice = isCaptureDevice;
        mIsPlaybackDevice = isPlaybackDevice;
    }

    /**
     * Gets the device name
     *
     * @return  the device name
     */
    public String getName() {
        return mName;
    }

    /**
     * Whether the device can capture audio
     *
     * @return  true, if the device can capture audio
     */
    public boolean isCaptureDevice() {
        return mIsCaptureDevice;
    }

    /**
     * Whether the device can play audio
     *
     * @return whether the device can play audio
     */
    public boolean isPlaybackDevice() {
        return mIsPlaybackDevice;
    }

    @Override
    public String toString() {
        return "AudioDevice{" +
                "mName='" + mName + '\'' +
                ", mIsCaptureDevice=" + mIsCaptureDevice +
                ", mIsPlaybackDevice=" + mIsPlaybackDevice +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Because this compares getClass, an instance of a subclass never equals a plain
        // AudioDevice.
        if (o == null || getClass() != o.getClass()) return false;
        AudioDevice that = (AudioDevice) o;
        return isCaptureDevice() == that.isCaptureDevice() &&
                isPlaybackDevice() == that.isPlaybackDevice() &&
                Objects.equals(getName(), that.getName());
    }

    /**
     * This uses the same fields as equals, so instances can serve as keys in hash-based
     * collections.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getName(), isCaptureDevice(), isPlaybackDevice());
    }
}
