/*
 * Plays one audio clip at a time through javax.sound. startPlaying first stops any current clip,
 * then tries mixers from AudioSystem. With no device or no device name set, it uses the first
 * mixer that can open and start the clip; otherwise it tries only mixers whose name equals the
 * device name. The current clip is shared state guarded by this object's lock. stopPlaying and the
 * clip's own STOP event both end it and notify the single completion listener.
 */
package net.dalnovan.iws_desktop_context.backend.sound;

import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.Mixer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SoundPlayer implementation that plays audio clips through javax.sound, either on the
 * configured audio device or on the first mixer able to play them.
 */
class SoundPlayerImpl implements SoundPlayer {
    private static final Log LOGGER = LogFactory.getLog(SoundPlayerImpl.class);

    private final AudioDevice mAudioDevice;
    private SoundCompleteListener mListener;
    private Clip mClip;

    SoundPlayerImpl(AudioDevice audioDevice) {
        mAudioDevice = audioDevice;
    }

    @Override
    public synchronized void addSoundCompleteListener(SoundCompleteListener listener) {
        // Replaces any earlier listener; one listener is kept at a time.
        mListener = listener;
    }

    @Override
    public synchronized void startPlaying(URL url, boolean playContinuously) {
        // 0 dB is unity master gain, so this overload plays at the clip's own level.
        startPlaying(url, playContinuously, 0);
    }

    @Override
    public synchronized void startPlaying(URL url, boolean playContinuously, float dbVolume) {
        // Ends any clip already playing, which also fires onComplete for it, so each call replaces
        // the previous sound.
        stopPlaying();

        // A null url only stops the current sound.
        if (url == null) {
            return;
        }

        boolean didPlay = false;

        if (mAudioDevice == null || mAudioDevice.getName() == null) {
            // Attempt to play on any mixer
            Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
            for (Mixer.Info info : mixerInfo) {
                if (play(info, url, playContinuously, dbVolume)) {
                    didPlay = true;
                    break;
                }
            }
        } else {
            // Otherwise only play on the audio device selected
            Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
            for (Mixer.Info info : mixerInfo) {
                // The name check runs first, so play is attempted only on mixers with the exact
                // device name; if one fails, a later mixer with the same name is still tried.
                if (info.getName().equals(mAudioDevice.getName()) && play(info, url, playContinuously, dbVolume)) {
                    didPlay = true;
                    break;
                }
            }
        }

        // Reached when no mixer opened and started the clip; the logged name is null when no
        // device is set.
        if (!didPlay) {
            String name = null;
            if (mAudioDevice != null) {
                name = mAudioDevice.getName();
            }
            LOGGER.warn("Audio not played - no audio device found for name: " + name);
        }
    }

    /**
     * Opens the clip on the given mixer, applies looping and gain, and starts it. On any exception
     * it closes and clears the clip and returns false, so the caller can try the next mixer.
     */
    private boolean play(Mixer.Info info, URL url, boolean playContinuously, float dbVolume) {
        try {
            AudioInputStream inputStream = AudioSystem.getAudioInputStream(url);
            mClip = AudioSystem.getClip(info);
            mClip.open(inputStream);
            if (playContinuously) {
                // LOOP_CONTINUOUSLY repeats until stopped; without it the clip plays once and then
                // stops, firing the STOP event handled below.
                mClip.loop(Clip.LOOP_CONTINUOUSLY);
            }

            FloatControl gainControl = (FloatControl) mClip.getControl(FloatControl.Type.MASTER_GAIN);
            if (gainControl != null) {
                gainControl.setValue(dbVolume);
            }

            // On STOP the player ends only if the stopped line is still the current clip, so a
            // late event from a replaced clip can't stop a newer one. Taking the player's lock
            // keeps this check atomic with startPlaying and stopPlaying.
            mClip.addLineListener(event -> {
                if (event.getType() == LineEvent.Type.STOP) {
                    synchronized (SoundPlayerImpl.this) {
                        if (event.getLine() == mClip) {
                            stopPlaying();
                        }
                    }
                }
            });

            mClip.start();
            return true;
        } catch(Exception e) {
            LOGGER.error("Unable to play sound clip", e);
            if (mClip != null) {
                mClip.close();
                mClip = null;
            }
            return false;
        }
    }

    @Override
    public synchronized void stopPlaying() {
        if (mClip != null) {
            LOGGER.debug("Stopping audio");
            mClip.stop();
            mClip.close();
            // Cleared before onComplete, so the null check above keeps later calls from reporting
            // this clip again.
            mClip = null;
            if (mListener != null) {
                mListener.onComplete();
            }
        }
    }

    public Clip getPlayer() {
        return mClip;
    }

    public Log getLogger() {
        return LOGGER;
    }
}
