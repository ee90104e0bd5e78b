/*
 * Stand-in for org.pjsip.pjsua2.AudDevManager (PJSIP's SWIG Java binding, whose native library is
 * not served). The endpoint's sound device manager: 002 PjsipContext and 003 PjSipClient list the
 * devices (enumDev/enumDev2 after refreshDevs), pick capture and playback devices by list index,
 * release them (setNoDev) and connect call audio to the sound device port. The list holds the
 * sound mixers javax.sound reports, with their capture and playback channels, followed by one
 * null capture and one null playback device, so there is always something to pick. No sound is
 * recorded or played.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public class AudDevManager {
    /** No sound device is open (setNoDev). */
    private static final int NO_DEV = -3;

    private final Endpoint mEndpoint;
    /** The sound device port (port 0 of the bridge), both capture source and playback sink. */
    private final AudioMedia mSoundPort = new AudioMedia(0);
    private List<AudioDevInfo> mDevices = listDevices();
    private int mCaptureDev = -1;
    private int mPlaybackDev = -2;
    private long mSndDevMode;

    AudDevManager(Endpoint endpoint) {
        mEndpoint = endpoint;
    }

    public synchronized void refreshDevs() throws Exception {
        mDevices = listDevices();
    }

    public synchronized AudioDevInfoVector enumDev() throws Exception {
        AudioDevInfoVector vector = new AudioDevInfoVector();
        vector.addAll(mDevices);
        return vector;
    }

    public synchronized AudioDevInfoVector2 enumDev2() throws Exception {
        AudioDevInfoVector2 vector = new AudioDevInfoVector2();
        vector.addAll(mDevices);
        return vector;
    }

    /**
     * @param captureDev index in the device list, or a negative id (default or null device)
     */
    public synchronized void setCaptureDev(int captureDev) throws Exception {
        if (captureDev >= 0 && (captureDev >= mDevices.size() || mDevices.get(captureDev).getInputCount() <= 0)) {
            throw new Exception("setCaptureDev: " + captureDev + " is not a capture device");
        }
        mCaptureDev = captureDev;
        mEndpoint.log(4, "Capture device set to " + describe(captureDev));
    }

    /**
     * @param playbackDev index in the device list, or a negative id (default or null device)
     */
    public synchronized void setPlaybackDev(int playbackDev) throws Exception {
        if (playbackDev >= 0 && (playbackDev >= mDevices.size() || mDevices.get(playbackDev).getOutputCount() <= 0)) {
            throw new Exception("setPlaybackDev: " + playbackDev + " is not a playback device");
        }
        mPlaybackDev = playbackDev;
        mEndpoint.log(4, "Playback device set to " + describe(playbackDev));
    }

    public synchronized void setNoDev() {
        mCaptureDev = NO_DEV;
        mPlaybackDev = NO_DEV;
        mEndpoint.log(4, "Sound devices released");
    }

    public synchronized void setSndDevMode(long sndDevMode) throws Exception {
        // The mode is stored but never read, so it changes nothing, whereas PJSUA2 uses it when it
        // opens the sound device.
        mSndDevMode = sndDevMode;
    }

    public AudioMedia getCaptureDevMedia() throws Exception {
        return mSoundPort;
    }

    public AudioMedia getPlaybackDevMedia() throws Exception {
        return mSoundPort;
    }

    /**
     * The manager belongs to the endpoint; deleting the Java wrapper frees nothing.
     */
    public synchronized void delete() {
    }

    private String describe(int dev) {
        return dev >= 0 ? dev + " (" + mDevices.get(dev).getName() + ")" : String.valueOf(dev);
    }

    private static List<AudioDevInfo> listDevices() {
        List<AudioDevInfo> devices = new ArrayList<>();
        try {
            for (Mixer.Info info : AudioSystem.getMixerInfo()) {
                Mixer mixer = AudioSystem.getMixer(info);
                long in = channels(mixer.getTargetLineInfo(), TargetDataLine.class);
                long out = channels(mixer.getSourceLineInfo(), SourceDataLine.class);
                if ((in > 0 || out > 0) && !info.getName().isEmpty()) {
                    devices.add(new AudioDevInfo(info.getName(), in, out));
                }
            }
        } catch (Throwable e) {
            // No sound system (headless host): only the null devices below are listed.
        }
        devices.add(new AudioDevInfo("Null Audio Capture", 1, 0));
        devices.add(new AudioDevInfo("Null Audio Playback", 0, 1));
        return devices;
    }

    private static long channels(Line.Info[] lines, Class<?> lineClass) {
        long channels = 0;
        for (Line.Info line : lines) {
            // Channel counts come from javax.sound line formats, not from PJSIP's audio drivers. A
            // matching line counts as at least one channel even when its formats report
            // AudioSystem.NOT_SPECIFIED (-1).
            if (line instanceof DataLine.Info && lineClass.isAssignableFrom(line.getLineClass())) {
                channels = Math.max(channels, 1);
                for (AudioFormat format : ((DataLine.Info) line).getFormats()) {
                    channels = Math.max(channels, format.getChannels());
                }
            }
        }
        return channels;
    }
}
