package net.dalnovan.iws_desktop_context.backend.sound;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioSystem;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Checks for plugged and unplugged audio devices
 */
public final class AudioDeviceChecker {
    private static final Log LOGGER = LogFactory.getLog(AudioDeviceChecker.class);
    /**
     * Poll period in milliseconds, so a plugged or unplugged device is noticed up to 5 seconds
     * late.
     */
    private static final int CHECK_INTERVAL = 5000;
    /**
     * Created lazily by getInstance. destroy clears it so the next getInstance builds a new
     * checker with a new thread.
     */
    private static AudioDeviceChecker sInstance;

    private final Runner mRunner = new Runner();

    /**
     * The first getInstance call starts polling.
     */
    private AudioDeviceChecker() {
        mRunner.start();
    }

    public static synchronized AudioDeviceChecker getInstance() {
        if (sInstance == null) {
            sInstance = new AudioDeviceChecker();
        }
        return sInstance;
    }

    public synchronized void destroy() {
        // Stopping also drops every listener, so listeners must be added again to a later
        // instance.
        mRunner.stop();
        sInstance = null;
    }

    /**
     * Add a listener to notify when audio devices are added or removed
     * @param audioDeviceListener listener
     */
    public synchronized void addListener(AudioDeviceListener audioDeviceListener) {
        mRunner.addListener(audioDeviceListener);
    }

    /**
     * Removes a listener from being notified when audio devices are added or removed
     * @param audioDeviceListener listener
     */
    public synchronized void removeListener(AudioDeviceListener audioDeviceListener) {
        mRunner.removeListener(audioDeviceListener);
    }

    /**
     * Runs a loop periodically checking for new audio devices and notifies listeners when audio
     * devices have changed.
     */
    private static class Runner implements Runnable {
        private final Thread mThread;
        private final List<AudioDeviceListener> mListeners = new ArrayList<>();
        private boolean mRunning;
        /**
         * Only the mixer count is tracked, so swapping one device for another between two polls
         * raises no event.
         */
        private int mAudioCount;

        Runner() {
            mThread = new Thread(this, "AudioDeviceChecker");
        }

        synchronized void start() {
            mRunning = true;
            mThread.start();
        }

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

        private void notifyListeners() {
            LOGGER.debug("Notifying of audio devices changed");
            List<AudioDeviceListener> listeners;
            synchronized (this) {
                listeners = new ArrayList<>(mListeners);
            }
            for (AudioDeviceListener listener : listeners) {
                try {
                    // A listener's exception is logged and swallowed so the remaining listeners
                    // are still notified. Listeners run on the checker thread without the runner
                    // lock held.
                    listener.onAudioDeviceCountChanged();
                } catch (Exception e) {
                    LOGGER.error("Error notifying listener", e);
                }
            }
        }

        @Override
        public void run() {
            // Baseline taken before the first sleep, so devices present at start raise no event.
            mAudioCount = AudioSystem.getMixerInfo().length;

            try {
                while (mRunning) {
                    // stop() interrupts this sleep, which ends the loop at once instead of after
                    // the interval.
                    Thread.sleep(CHECK_INTERVAL);

                    int count = AudioSystem.getMixerInfo().length;
                    if (mAudioCount != count) {
                        mAudioCount = count;
                        notifyListeners();
                    }
                }
            } catch (InterruptedException e) {
                // Check for unexpected stop
                if (mRunning) {
                    // mRunning is false after stop(), so only an interrupt that did not come from
                    // stop() is logged.
                    LOGGER.warn("[WARN] Audio checker thread stopped abruptly");
                }
            }
        }
    }

    public interface AudioDeviceListener {
        void onAudioDeviceCountChanged();
    }
}
