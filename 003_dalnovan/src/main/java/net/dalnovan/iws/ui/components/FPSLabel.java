package net.dalnovan.iws.ui.components;

import javafx.animation.AnimationTimer;
import javafx.scene.control.Label;

/**
 * Calculates the FPS
 * Uses a label to display it
 *
 */
public class FPSLabel extends Label {

  private final long[] frameTimes = new long[100];
  private int frameTimeIndex = 0;
  private boolean arrayFilled = false;
  private int mFrameCount;
  private long mPrevTime;

  /**
   * Determines the method of counting FPS
   *
   */
  public enum CounterType {

    /**
     * Look back on the past 100 frames to determine the FPS
     */
    PAST_100_FRAMES,

    /**
     * Counts the frames invoked in a 1 second time span
     */
    FRAMES_WITHIN_A_SECOND
  }

  /**
   * Constructs a Frames Per Second Label
   *
   * @param counterType which method will be used for counting the FPS
   */
  public FPSLabel(CounterType counterType) {
    setStyle("-fx-background-color: white");

    // A null counterType throws NullPointerException here; no current constant reaches default.
    switch (counterType) {
      case FRAMES_WITHIN_A_SECOND:
        calculatePerSecond();
        break;
      case PAST_100_FRAMES:
        calculateBasedOnFrames();
        break;
      default:
        calculatePerSecond();
        break;
    }
  }

  private void calculatePerSecond() {
    AnimationTimer frameRateMeter = new AnimationTimer() {

      @Override
      public void handle(long now) {
        // mPrevTime starts at 0, so the first report can fire on the first frame showing 0. The
        // frame that triggers a report counts toward the next second.
        if (now > mPrevTime + 1_000_000_000) {
          setText("fps: " + mFrameCount);
          mFrameCount = 0;
          mPrevTime = now;
        }
        mFrameCount++;
      }
    };

    frameRateMeter.start();
  }

  private void calculateBasedOnFrames() {
    AnimationTimer frameRateMeter = new AnimationTimer() {

      @Override
      public void handle(long now) {
        // Once filled, the slot about to be overwritten holds the time from 100 frames ago.
        // Example: 100 frames over 1.6 s gives 16,000,000 ns each, 62.5 fps.
        long oldFrameTime = frameTimes[frameTimeIndex];
        frameTimes[frameTimeIndex] = now;
        frameTimeIndex = (frameTimeIndex + 1) % frameTimes.length;
        if (frameTimeIndex == 0) {
          arrayFilled = true;
        }
        // No text appears until the ring has wrapped once.
        if (arrayFilled) {
          long elapsedNanos = now - oldFrameTime;
          long elapsedNanosPerFrame = elapsedNanos / frameTimes.length;
          double frameRate = 1_000_000_000.0 / elapsedNanosPerFrame;
          setText(String.format("Current frame rate: %.3f", frameRate));
        }
      }
    };

    frameRateMeter.start();
  }
}
