/*
 * Detects audio device changes by polling, every five seconds on its own thread, how many mixers
 * Java Sound reports, and notifies each registered listener when that count changes. Only the
 * count is compared, so swapping one device for another goes unnoticed. stop clears the running
 * flag, interrupts the sleep and drops all listeners.
 */
package net.dalnovan.iws.app;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioSystem;

final class AudioDeviceChecker implements Runnable {
    /**
     * There is one Thread object per checker, so start works only once; a second call makes
     * Thread.start throw IllegalThreadStateException.
     */
    private final Thread thread;
    private final List<AudioDeviceListener> listeners;
    private boolean running;
    private int lastMixerCount;

    AudioDeviceChecker() {
        this.listeners = new ArrayList<>();
        this.thread = new Thread(this,"AudioDeviceChecker");
    }

    final synchronized void start() {
        running = true;
        thread.start();
    }

    final synchronized void stop() {
        running = false;
        thread.interrupt();
        listeners.clear();
    }

    final synchronized void addListener(AudioDeviceListener listener) {
        listeners.add(listener);
    }

    private synchronized void notifyListeners() {
        AudioDeviceMonitor.LOGGER.debug("Notifying of audio devices changed");
        for(AudioDeviceListener l : listeners) {
            try {
                // A failing listener is logged and the remaining listeners are still notified.
                l.onAudioDevicesChanged();
            } catch(Exception e) {
                AudioDeviceMonitor.LOGGER.error("Error notifying listener",e);
            }
        }
    }

    @Override
    public final void run() {
        // The baseline is read before the first sleep, so devices present at startup never trigger
        // a notification.
        lastMixerCount = AudioSystem.getMixerInfo().length;
        try {
            while (running) {
                Thread.sleep(5000);

                int count = AudioSystem.getMixerInfo().length;
                if (lastMixerCount != count) {
                    lastMixerCount = count;
                    notifyListeners();
                }
            }
        } catch (InterruptedException e) {
            // An interrupt caused by stop finds running false and ends quietly; only other
            // interrupts log the warning.
            if(running) {
                AudioDeviceMonitor.LOGGER.warn("[WARN] Audio checker thread stopped abruptly");
            }
        }
    }
}
