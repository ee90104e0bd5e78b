/*
 * Animation-timer pulse that renders every registered FrameRenderer about 24 times a second and
 * stops itself once none remain. It shares its list, lock and next-frame time with
 * VideoFrameDispatcher.
 */
package net.dalnovan.iws.ui.element.incident;

import javafx.animation.AnimationTimer;

final class FrameTimer extends AnimationTimer {
    @Override
    public final void handle(long now) {
        // AnimationTimer's now uses the System.nanoTime base, so pulses that arrive before the
        // stored deadline are skipped.
        if (VideoFrameDispatcher.nextFrameTime > now) {
            return;
        }
        synchronized (VideoFrameDispatcher.videoItems) {
            VideoFrameDispatcher.videoItems.forEach(FrameRenderer::onRender);
            if (VideoFrameDispatcher.videoItems.size() == 0) {
                VideoFrameDispatcher.frameTimer.stop();
            }
        }
        // Render at roughly 24 frames per second
        VideoFrameDispatcher.nextFrameTime = now + 41666666L;
    }
}
