/*
 * Shares one frame timer among all video tiles. The list of renderers, the next-frame time and the
 * timer are static and package-visible so FrameTimer can read them. Every access to the list
 * synchronizes on the list itself.
 */
package net.dalnovan.iws.ui.element.incident;

import java.util.ArrayList;
import java.util.List;

public final class VideoFrameDispatcher {

    static final List<FrameRenderer> videoItems = new ArrayList<>();
    /**
     * Starting from the current time lets the first pulse render at once.
     */
    static long nextFrameTime = System.nanoTime();
    static final FrameTimer frameTimer = new FrameTimer();

    public static void register(VideoItemController videoItemController) {
        synchronized (videoItems) {
            if (videoItems.contains(videoItemController)) {
                return;
            }
            videoItems.add(videoItemController);
            // The timer starts only when the list goes from empty to one item, and duplicate
            // registrations return before reaching this point.
            if (videoItems.size() == 1) {
                frameTimer.start();
            }
        }
    }

    public static void unregister(VideoItemController videoItemController) {
        synchronized (videoItems) {
            videoItems.remove(videoItemController);
            if (videoItems.size() == 0) {
                frameTimer.stop();
            }
        }
    }

}
