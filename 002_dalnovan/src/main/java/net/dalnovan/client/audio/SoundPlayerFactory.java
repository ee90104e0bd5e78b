package net.dalnovan.client.audio;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

/**
 * Factory for creating sound players
 */
public final class SoundPlayerFactory {
    /**
     * Null until setDefaultAudioDevice is called. A null device makes SoundPlayerImpl try the
     * system default entries first, then any other mixer.
     */
    private static AudioDevice sAudioDevice;

    private SoundPlayerFactory() {

    }

    /**
     * Creates an instance of SoundPlayer
     *
     * @return  if the default audio device exists, it will be used. Otherwise, the primary device is used to play audio.
     */
    public static SoundPlayer create() {
        // The default is read at creation, so later setDefaultAudioDevice calls do not affect
        // existing players.
        return new SoundPlayerImpl(sAudioDevice);
    }

    /**
     * Creates an instance of SoundPlayer with a custom audio device
     *
     * @param audioDevice   the custom audio device
     * @return  an instance of sound player that uses the audio device to play audio
     */
    public static SoundPlayer create(AudioDevice audioDevice) {
        return new SoundPlayerImpl(audioDevice);
    }

    /**
     * Sets the default audio device
     *
     * @param audioDevice   an instance of AudioDevice
     */
    public static void setDefaultAudioDevice(AudioDevice audioDevice) {
        sAudioDevice = audioDevice;
    }

    /**
     * Gets a list of audio devices that are used by the sound player for playing audio
     *
     * @return    a list of audio devices that are used by the sound player for playing audio
     */
    public static List<AudioDevice> getAudioDevices() {
        List<AudioDevice> audioDevices = new ArrayList<>();
        final Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
        for (int i = 0; i < mixerInfo.length; i++) {
            boolean isCaptureDevice = false;
            boolean isPlaybackDevice = false;
            Mixer.Info info = mixerInfo[i];
            Mixer mixer = AudioSystem.getMixer(info);
            // Port mixers and the system alias entries are left out, so only concrete devices are
            // listed. The aliases stay reachable by passing no device.
            if (info.getName().startsWith("Port")) continue;
            if (info.getName().equals("Default Audio Device")) continue;
            if (info.getName().equals("Primary Sound Capture Driver")) continue;
            if (info.getName().equals("Primary Sound Driver")) continue;
            // Target lines carry audio in (capture) and source lines carry audio out (playback). A
            // mixer may be both, or neither and still be listed.
            if (mixer.getTargetLineInfo().length > 0)  isCaptureDevice = true;
            if (mixer.getSourceLineInfo().length > 0) isPlaybackDevice = true;
            String name = info.getName();
            // Devices are identified only by name, which SoundPlayerImpl matches exactly against
            // mixer names.
            audioDevices.add(new AudioDevice(name, isCaptureDevice, isPlaybackDevice));
        }
        return audioDevices;
    }
}
