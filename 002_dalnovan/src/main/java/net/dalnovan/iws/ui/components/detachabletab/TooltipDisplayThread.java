/*
 * Runs a daemon thread that decides when a tab button's tooltip should appear. It wakes either
 * when notifyChange is called or after the bundle's sleep time runs out. On each wake it checks
 * the shared bundle's times and, if a show is due, hands the show itself to the JavaFX application
 * thread. The thread starts in the constructor and loops until it is interrupted.
 */
package net.dalnovan.iws.ui.components.detachabletab;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;

class TooltipDisplayThread implements Runnable {

    /**
     * Used only as a wake-up signal: the Boolean values are never read, and since the queue is
     * unbounded every offer succeeds, giving one immediate wake per notification.
     */
    private final BlockingQueue<Boolean> mQueue = new LinkedBlockingQueue<>();

    private final Thread mThread;

    private final TooltipBundle mBundle;

    private volatile boolean mRunning;
    /**
     * @param pBundle the shared tooltip state to watch.
     */
    public TooltipDisplayThread(TooltipBundle pBundle) {
        mBundle = pBundle;
        mRunning = true;
        mThread = new Thread(this, "TooltipDisplayThread");
        mThread.setDaemon(true);
        mThread.start();
    }

    public void notifyChange() {
        mQueue.offer(Boolean.TRUE);
    }

    @Override
    public void run() {
        while (mRunning) {
            try {
                // Returns on a notification or after the sleep time, whichever comes first, and
                // the check runs in both cases.
                mQueue.poll(mBundle.getSleepTime(), TimeUnit.MILLISECONDS);
                handleChange();
            } catch (InterruptedException pE) {
                if (!mRunning && TooltipDisplayer.LOGGER.isWarnEnabled()) {
                    TooltipDisplayer.LOGGER.warn(mThread.getName() + " exited unexpectedly", pE);
                }
                mRunning = false;
            }
        }

    }

    private void handleChange() {
        // Example: a last move at t=1000 wakes the thread at once, sees 0 ms and does nothing; the
        // timeout near 1250 shows once more than 250 ms have passed. A tooltip hidden under 250 ms
        // ago instead lets the next one show immediately.
        if (System.currentTimeMillis() - mBundle.getEnteredTime() > TooltipDisplayer.ACTIVATION_TIME_MILLI) {
            show();
        } else if (System.currentTimeMillis() - mBundle.getLastHiddenTime() < TooltipDisplayer.COOL_DOWN_MILLI) {
            show();
        }

    }

    private void show() {
        final TabBarButton lActiveButton = mBundle.getActiveButton();
        final MouseEvent lMouseEvent = mBundle.getMouseEvent();
        if (lActiveButton != null && lMouseEvent != null) {
            Tooltip lTooltip = lActiveButton.getContent().tooltipProperty().getValue();
            if (lTooltip != null) {
                if (!lTooltip.isShowing()) {
                    // Tooltip.show must run on the JavaFX application thread, so the check and the
                    // show are queued there, by which time the active button may have changed.
                    Platform.runLater(() -> {
                        try {
                            if (verifyBounds() && mBundle.getActiveButton() != null) {
                                Bounds lBounds = mBundle.getActiveButton().getBoundsInLocal();
                                lBounds = mBundle.getActiveButton().localToScreen(lBounds);
                                double lMinY = lBounds.getMinY();
                                // Places the tooltip at the right edge and top of the button's
                                // screen bounds.
                                lTooltip.show(lActiveButton, lBounds.getMaxX(), lMinY);
                            }
                        } catch (Exception e) {
                            TooltipDisplayer.LOGGER.error("error showing tooltip", e);
                        }
                    });
                }
            }
        }
    }

    private boolean verifyBounds() {
        final TabBarButton lActiveButton = mBundle.getActiveButton();
        final MouseEvent lMouseEvent = mBundle.getMouseEvent();
        if (lActiveButton != null && lMouseEvent != null) {
            Bounds lBounds = lActiveButton.getBoundsInLocal();
            lBounds = lActiveButton.localToScreen(lBounds);
            if (lMouseEvent.getScreenY() > lBounds.getMinY() || lMouseEvent.getScreenY() < lBounds.getMaxY()
                    || lMouseEvent.getScreenX() > lBounds.getMinX() || lMouseEvent.getScreenX() < lBounds.getMaxX()) {
                return true;
            }
        }
        return false;
    }
}
