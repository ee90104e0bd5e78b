/*
 * Plays a sound from a URL on one Java Sound mixer at a time, keeping a single Clip that
 * startPlaying, stopPlaying and the clip's line listener all share under this object's lock.
 * startPlaying stops any current clip, then chooses mixers. With no device or no device name, it
 * tries "Default Audio Device" or "Primary Sound Driver" first and then every other mixer;
 * otherwise it tries only mixers whose name matches the device. play returns false on any
 * exception, so the search moves on to the next candidate.
 */
package net.dalnovan.client.audio;

import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.Mixer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SoundPlayerImpl implements SoundPlayer {
    private static final Logger LOG = LoggerFactory.getLogger(SoundPlayerImpl.class);
    private final AudioDevice mAudioDevice;
    private SoundCompleteListener mListener;
    private Clip mClip;

    SoundPlayerImpl(final AudioDevice audioDevice) {
        mAudioDevice = audioDevice;
    }

    @Override
    public synchronized void addSoundCompleteListener(SoundCompleteListener listener) {
        // Only one listener is kept, so a second call replaces the first.
        mListener = listener;
    }

    @Override
    public synchronized void startPlaying(URL url, boolean loop) {
        // A gain of 0 dB leaves the clip at its recorded level.
        startPlaying(url, loop, 0.0f);
    }

    @Override
    public synchronized void startPlaying(URL url, boolean loop, float dbVolume) {
        // Closes the previous clip and reports its completion before mClip is replaced.
        stopPlaying();
        if (url == null) return;
        boolean didPlay = false;
        Mixer.Info mixerInfo[] = AudioSystem.getMixerInfo();
        // A device whose name is null is handled the same as no device at all.
        if (mAudioDevice == null || mAudioDevice.getName() == null) {
            for (Mixer.Info info : mixerInfo) {
                if (info.getName().equals("Default Audio Device") ||
                        info.getName().equals("Primary Sound Driver")) {
                    if ((didPlay = play(info, url, loop, dbVolume))) {
                        break;
                    }
                }
            }
            // Reached only when neither named default mixer exists or both failed to play.
            if (!didPlay) { // attempt at other devices
                for (Mixer.Info info : mixerInfo) {
                    if (info.getName().equals("Default Audio Device") ||
                            info.getName().equals("Primary Sound Driver")) {
                        continue;
                    }
                    if ((didPlay = play(info, url, loop, dbVolume))) {
                        break;
                    }
                }
            }
        } else {
            for (Mixer.Info info : mixerInfo) {
                if (info.getName().equals(mAudioDevice.getName())) {
                    if ((didPlay = play(info, url, loop, dbVolume))) {
                        break;
                    }
                }
            }
        }

        if (!didPlay && LOG.isErrorEnabled()) {
            if (mAudioDevice != null && mAudioDevice.getName() != null) {
                LOG.error("No audio device found for name: " + mAudioDevice.getName());
            } else {
                LOG.error("No audio device found to play clip.");
            }
        }
    }

    private boolean play(Mixer.Info info, URL file, boolean loop, float dbVolume) {
        boolean played;
        try {
            AudioInputStream inputStream = AudioSystem.getAudioInputStream(file);
            // Assigned before open so the catch block can close a clip that failed partway.
            mClip = AudioSystem.getClip(info);
            mClip.open(inputStream);
            if (loop) {
                mClip.loop(Clip.LOOP_CONTINUOUSLY);
            }
            FloatControl gainControl = (FloatControl) mClip.getControl(FloatControl.Type.MASTER_GAIN);
            if (gainControl != null) {
                gainControl.setValue(dbVolume);
            }
            // STOP events arrive on another thread; the identity check stops an older clip's late
            // event from stopping the clip that is current now.
            mClip.addLineListener(event -> {
                if (event.getType() == LineEvent.Type.STOP) {
                    synchronized (SoundPlayerImpl.this) {
                        if (event.getLine() == mClip) stopPlaying();
                    }
                }
            });
            mClip.start();
            played = true;
            if (LOG.isDebugEnabled()) LOG.debug("Played clip to device " + info.getName());
        } catch (Exception e) {
            if (LOG.isWarnEnabled())
                LOG.warn("Unable to play clip to device " + info.getName() + ": " + e.getMessage());
            // Leaves mClip null, so a failed attempt never triggers onComplete.
            if (mClip != null) {
                mClip.close();
                mClip = null;
            }
            played = false;
        }
        return played;
    }

    @Override
    public synchronized void stopPlaying() {
        if (mClip != null) {
            LOG.debug("Stopping audio");
            mClip.stop();
            mClip.close();
            mClip = null;
            // The listener runs while this player's lock is still held.
            if (mListener != null) mListener.onComplete();
        }
    }
}
