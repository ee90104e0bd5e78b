/*
 * Shows a live frame-rate readout on a white label, using a JavaFX AnimationTimer whose handle
 * runs once per rendered pulse. The constructor starts just one of two counters: a one-second
 * window that counts pulses, or a 100-slot ring of pulse timestamps averaged into frames per
 * second.
 */
package net.dalnovan.iws.ui.components;

import javafx.animation.AnimationTimer;
import javafx.scene.control.Label;

public class FPSLabel extends Label {
    /**
     * Ring of pulse timestamps in nanoseconds; mFrameTimeIndex is the next slot to overwrite,
     * which after wrapping holds the oldest timestamp.
     */
    final long[] mFrameTimes = new long[100];
    int mFrameCount;
    long mPrevTime;
    int mFrameTimeIndex = 0;
    boolean mArrayFilled = false;

    public FPSLabel(CounterType counterType) {
        setStyle("-fx-background-color: white");

        // A null counterType throws NullPointerException at this switch.
        switch (counterType) {
            case PAST_100_FRAMES:   calculateBasedOnFrames();   break;
            case FRAMES_WITHIN_A_SECOND:    calculatePerSecond();    break;
            default: calculatePerSecond();
        }
    }

    private  void calculatePerSecond() {
        new AnimationTimer() {
            public void handle(long nowNanos) {
                // Once more than a second has passed since the last report, the count is shown and
                // the window restarts; the increment below counts this pulse into the new window.
                if (nowNanos > mPrevTime + 1_000_000_000) {
                    setText("fps: " + mFrameCount);
                    mFrameCount = 0;
                    mPrevTime = nowNanos;
                }
                mFrameCount ++;
            }
        }.start();
    }

    private void calculateBasedOnFrames() {
        new AnimationTimer() {
            public void handle(long currentNanoTime) {
                // The slot is read before it is overwritten because, after wrapping, it holds the
                // pulse from 100 pulses earlier.
                long oldFrameTime = mFrameTimes[mFrameTimeIndex];
                mFrameTimes[mFrameTimeIndex] = currentNanoTime;
                mFrameTimeIndex = (mFrameTimeIndex + 1) % mFrameTimes.length;
                if (mFrameTimeIndex == 0) {
                    mArrayFilled = true;
                }
                if (mArrayFilled) {
                    // For example, 1_666_666_600 ns elapsed over 100 frames gives 16_666_666 ns
                    // per frame after integer division, and 1e9 / 16_666_666 shows about 60.000.
                    long elapsedNanos = currentNanoTime - oldFrameTime;
                    long elapsedNanosPerFrame = elapsedNanos / mFrameTimes.length;
                    double frameRate = 1_000_000_000.0 / elapsedNanosPerFrame;
                    setText(String.format("Current frame rate: %.3f", frameRate));
                }
            }
        }.start();
    }

    public enum CounterType {
        PAST_100_FRAMES,
        FRAMES_WITHIN_A_SECOND
    }
}
