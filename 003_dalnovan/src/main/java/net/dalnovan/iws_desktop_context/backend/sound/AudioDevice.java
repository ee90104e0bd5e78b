package net.dalnovan.iws_desktop_context.backend.sound;

/**
 * Immutable value for one audio device. SoundPlayerImpl plays only on a mixer whose name equals
 * getName() exactly, and tries every mixer when the name is null.
 */
public class AudioDevice {
    private final String mName;
    private final boolean mIsCaptureDevice;
    private final boolean mIsPlaybackDevice;
    private final boolean mSelected;

    /**
     * @param name Audio device name
     * @param isSelected If this audio device was selected by the user
     * @param isCaptureDevice This audio device is a capture (input) device
     * @param isPlaybackDevice This audio device is a playback (output) device
     */
    public AudioDevice(String name, boolean isSelected, boolean isCaptureDevice, boolean isPlaybackDevice) {
        // Parameter order differs from field order: the selected flag comes second, before the
        // capture and playback flags.
        mName = name;
        mIsCaptureDevice = isCaptureDevice;
        mIsPlaybackDevice = isPlaybackDevice;
        mSelected = isSelected;
    }

    /**
     * @return Audio device name
     */
    public String getName() {
        return mName;
    }

    /**
     * @return If this is a capture (input) audio device
     */
    public boolean isCaptureDevice() {
        return mIsCaptureDevice;
    }

    /**
     * @return If this is a playback (output) audio device
     */
    public boolean isPlaybackDevice() {
        return mIsPlaybackDevice;
    }

    /**
     * @return If this audio device was selected by the user
     */
    public boolean isSelected() {
        return mSelected;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AudioDevice{");
        sb.append("mName='").append(mName).append('\'');
        sb.append(", mIsCaptureDevice=").append(mIsCaptureDevice);
        sb.append(", mIsPlaybackDevice=").append(mIsPlaybackDevice);
        sb.append(", mSelected=").append(mSelected);
        sb.append('}');
        return sb.toString();
    }
}
