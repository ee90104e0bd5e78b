package net.dalnovan.client.audio;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for checking for audio device count changes
 */
public final class AudioDeviceChecker {
    private static final Logger LOG = LoggerFactory.getLogger(AudioDeviceChecker.class);
    /**
     * Polling interval in milliseconds.
     */
    private static final int CHECK_INTERVAL = 5000;

    private static Runner sRunner = new Runner();
    private static AudioDeviceChecker sInstance;

    private AudioDeviceChecker() {
    }

    /**
     * Must be called when you want to begin listening to audio device count changes.
     * When you are done listening, call {@link AudioDeviceChecker#destroy()} to avoid a
     * thread leak.
     *
     * This method will start the audio device checker thread, then return an instance of
     * this class.
     */
    public static synchronized AudioDeviceChecker getInstance() {
        // Each call after destroy builds a fresh Runner, because a Thread can be started only
        // once.
        if (sInstance == null) {
            sRunner = new Runner();
            sRunner.start();
            sInstance = new AudioDeviceChecker();
        }
        return sInstance;
    }

    /**
     * Call this method when you are done listening for audio device changes.
     * This method will stop the audio device check thread
     */
    public static synchronized void destroy() {
        // Stopping clears every listener, so callers must add them again after the next
        // getInstance.
        sRunner.stop();
        sRunner = null;
        sInstance = null;
    }

    /**
     * Add a new listener to get notified when the audio device count changes
     *
     * @param audioDeviceListener   the instance of AudioDeviceListener
     */
    public synchronized void addListener(AudioDeviceListener audioDeviceListener) {
        sRunner.addListener(audioDeviceListener);
    }

    /**
     * Remove an existing listener
     *
     * @param audioDeviceListener   the instance of AudioDeviceListener
     */
    public synchronized void removeListener(AudioDeviceListener audioDeviceListener) {
        sRunner.removeListener(audioDeviceListener);
    }

    // used for notifying when the audio device count changes
    public interface AudioDeviceListener {
        void onAudioDeviceCountChanged();
    }

    // thread for checking audio device count changes
    private static class Runner implements Runnable {
        private final Thread mThread;
        private final List<AudioDeviceListener> mListeners = new ArrayList<>();

        private boolean mRunning;
        private int mAudioCount;

        Runner() {
            mThread = new Thread(this, "AudioDeviceChecker");
        }

        /**
         * mRunning is set before the thread starts, so the loop's first isRunning check sees true.
         */
        synchronized void start() {
            mRunning = true;
            mThread.start();
        }

        /**
         * mRunning is cleared before the interrupt, so run() can tell a requested stop from an
         * unexpected interrupt.
         */
        synchronized void stop() {
            mRunning = false;
            mThread.interrupt();
            mListeners.clear();
        }

        synchronized void addListener(AudioDeviceListener listener) {
            mListeners.add(listener);
        }

        synchronized void removeListener(AudioDeviceListener listener) {
            mListeners.remove(listener);
        }

        synchronized boolean isRunning() {
            return mRunning;
        }

        // notify on audio device count change
        private synchronized void notifyListeners() {
            LOG.debug("Notifying of audio devices changed");
            for (AudioDeviceListener listener : mListeners) {
                try {
                    listener.onAudioDeviceCountChanged();
                } catch (Exception e) {
                    LOG.error("Error notifying listener", e);
                }
            }
        }

        @Override
        public void run() {
            // The baseline is taken before the first sleep, so devices present at start never
            // notify. Only a change in mixer count is reported: one removal plus one addition
            // within a 5000 ms interval goes unseen.
            mAudioCount = AudioSystem.getMixerInfo().length;
            try {
                while (isRunning()) {
                    Thread.sleep(CHECK_INTERVAL);
                    final int count = AudioSystem.getMixerInfo().length;
                    if (mAudioCount != count) {
                        // audio device count has changed
                        mAudioCount = count;
                        notifyListeners();
                    }
                }
            } catch (InterruptedException e) {
                // The interrupt sent by stop() ends the sleep here. The warning appears only when
                // no stop was requested.
                if (isRunning()) {
                    LOG.warn("[WARN] Audio checker thread stopped abruptly");
                }
            }
        }
    }
}
