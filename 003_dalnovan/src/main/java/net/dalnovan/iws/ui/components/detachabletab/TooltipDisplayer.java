package net.dalnovan.iws.ui.components.detachabletab;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A singleton tooltip displayer that is bound to a {@link TabBarButton}.
 */
public final class TooltipDisplayer {
    /**
     * The time after a tooltip was hidden during which another tooltip is shown without the activation delay.
     */
    public static final long COOL_DOWN_MILLI = 250L;

    /**
     * The amount of time that needs to pass for a tooltip to be displayed.
     */
    public static final long ACTIVATION_TIME_MILLI = 250L;

    private static final Logger LOGGER = LogManager.getLogger(TooltipDisplayer.class);
    /**
     * This state is shared by all buttons. The mouse handlers write it and the display thread
     * reads it, which is why the bundle's fields are volatile.
     */
    private static TooltipBundle mBundle = new TooltipBundle();
    /**
     * The display thread starts when this class is first initialised and runs until it is
     * interrupted.
     */
    private static TooltipDisplayThread mDisplayer = new TooltipDisplayThread(mBundle);

    /**
     * Private constructor to prevent creating this singleton.
     */
    private TooltipDisplayer() {

    }

    public static void notifyMouseEntered(TabBarButton button, MouseEvent event) {
        // Entering restores the 250 ms poll interval, so the thread re-evaluates regularly while a
        // button is hovered.
        mBundle.setSleepTime(ACTIVATION_TIME_MILLI);
    }

    /**
     * Every move resets the entered time. The tooltip therefore appears on the first evaluation
     * after the cursor has rested more than 250 ms.
     */
    public static void notifyMouseMoved(TabBarButton button, MouseEvent event) {
        // When the cursor moves straight onto another button, the previous button's tooltip is
        // hidden first.
        if (mBundle.getActiveButton() != null && mBundle.getActiveButton() != button) {
            hideTooltip(mBundle.getActiveButton());
        }
        mBundle.setActiveButton(button);
        mBundle.setEnteredTime(System.currentTimeMillis());
        mBundle.setMouseEvent(event);
        mDisplayer.notifyChange();
    }

    public static void notifyMouseExited(TabBarButton button, MouseEvent event) {
        mBundle.setMouseEvent(event);
        mBundle.setActiveButton(null);
        // A poll timeout of 100000000 ms, about 27.8 hours, effectively parks the thread while
        // nothing is hovered. notifyChange still wakes it.
        mBundle.setSleepTime(100000000L);
        if (hideTooltip(button)) {
            mBundle.setExitedTime(System.currentTimeMillis());
        }
        mDisplayer.notifyChange();
    }

    /**
     * Hides the tooltip bound to the given tab bar button.
     *
     * @param button the button where the tooltip is showing
     * @return true if a tooltip was visible and in the process of hiding
     */
    private static boolean hideTooltip(TabBarButton button) {
        Tooltip oldTooltip = button.getContent().tooltipProperty().getValue();
        if (oldTooltip != null && oldTooltip.isShowing()) {
            oldTooltip.hide();
            // This starts the cool-down. For the next 250 ms another tooltip is shown without
            // waiting for the activation time.
            mBundle.setLastHiddenTime(System.currentTimeMillis());
            return true;
        }
        return false;
    }

    /**
     * A singleton thread that waits for notifications to change the tooltip state for a bound {@link TabBarButton}.
     */
    private static class TooltipDisplayThread implements Runnable {


        private final BlockingQueue<Boolean> mQueue;
        private final Thread mThread;
        private final TooltipBundle mBundle;
        private volatile boolean mRunning;

        /**
         * Creates a tooltip display thread.
         *
         * @param bundle the bundle to monitor
         */
        public TooltipDisplayThread(TooltipBundle bundle) {
            mQueue = new LinkedBlockingQueue<>();
            mBundle = bundle;
            mRunning = true;
            mThread = new Thread(this, "TooltipDisplayThread");
            mThread.start();
        }

        /**
         * Notifies that the bundle has changed and that the thread should evaluate.
         */
        public void notifyChange() {
            // The queued value is only a wake-up signal and is ignored. Each offer causes one
            // extra evaluation.
            mQueue.offer(true);
        }

        @Override
        public void run() {
            while (mRunning) {
                try {
                    // The poll returns on a notification or after the sleep time. Either way the
                    // bundle is evaluated again.
                    mQueue.poll(mBundle.getSleepTime(), TimeUnit.MILLISECONDS);
                    handleChange();
                } catch (InterruptedException e) {
                    if (!mRunning) {
                        LOGGER.warn(mThread.getName() + " exited unexpectedly", e);
                    }
                    mRunning = false;
                }
            }
        }

        /**
         * Handles a change state in the bundle.
         */
        private void handleChange() {
            // For example, entered at 1000 and evaluated at 1300: 300 ms is over 250 ms, so the
            // tooltip shows. The second branch skips the wait within 250 ms of a hide.
            if (System.currentTimeMillis() - mBundle.getEnteredTime() > ACTIVATION_TIME_MILLI) {
                show();
            }
            else if (System.currentTimeMillis() - mBundle.getLastHiddenTime() < COOL_DOWN_MILLI) {
                show();
            }
        }

        /**
         * Shows the tooltip in the bundle, if one exists and is currently not showing.
         */
        private void show() {
            TabBarButton button = mBundle.getActiveButton();
            MouseEvent event = mBundle.getMouseEvent();

            if (button == null || event == null) {
                return;
            }
            Tooltip tooltip = button.getContent().tooltipProperty().getValue();

            // isShowing is read on this background thread. The actual show runs on the FX thread,
            // which re-checks the active button because the cursor may have left in between.
            if (tooltip != null && !tooltip.isShowing()) {
                Platform.runLater(() -> {
                    try {
                        if (!verifyBounds() || mBundle.getActiveButton() == null) return;

                        // The tooltip is placed at the active button's top-right corner in screen
                        // coordinates.
                        Bounds b = mBundle.getActiveButton().getBoundsInLocal();
                        Bounds screen = mBundle.getActiveButton().localToScreen(b);
                        double y = screen.getMinY();
                        double x = screen.getMaxX();

                        tooltip.show(button, x, y);
                    }
                    catch (Exception e) {
                        // The exception is logged here so a failed show does not propagate out of
                        // the runLater task.
                        LOGGER.error("error showing tooltip", e);
                    }
                });
            }
        }

        /**
         * Verifies that the cursor is contained within bounds of the button in the bundle.
         * @return true if the cursor is contained within the bundle's button.
         */
        private boolean verifyBounds() {
            TabBarButton button = mBundle.getActiveButton();
            MouseEvent event = mBundle.getMouseEvent();
            if (button == null || event == null) {
                return false;
            }

            Bounds b = button.getBoundsInLocal();
            Bounds screen = button.localToScreen(b);

            return event.getScreenY() > screen.getMinY() ||
                    event.getScreenY() < screen.getMaxY() ||
                    event.getScreenX() > screen.getMinX() ||
                    event.getScreenX() < screen.getMaxX();
        }
    }

    /**
     * A simple bundle to contain states that contain references to a {@link TabBarButton}.
     */
    private static class TooltipBundle {
        private volatile TabBarButton mActiveButton;
        private volatile long mEnteredTime;
        private volatile long mExitedTime;
        private volatile long mLastHiddenTime;
        private volatile MouseEvent mMouseEvent;
        private volatile long mSleepTime;

        /**
         * Creates a tooltip bundle with default values.
         */
        public TooltipBundle() {
            mSleepTime = ACTIVATION_TIME_MILLI;
        }

        /**
         * The currently active {@link TabBarButton}.
         * @return null or the currently active button
         */
        public TabBarButton getActiveButton() {
            return mActiveButton;
        }

        @SuppressWarnings("unused")
        public void setActiveButton(TabBarButton activeButton) {
            mActiveButton = activeButton;
        }

        public long getEnteredTime() {
            return mEnteredTime;
        }

        @SuppressWarnings("unused")
        public void setEnteredTime(long enteredTime) {
            mEnteredTime = enteredTime;
        }

        public long getExitedTime() {
            return mExitedTime;
        }

        @SuppressWarnings("unused")
        public void setExitedTime(long exitedTime) {
            mExitedTime = exitedTime;
        }

        public long getLastHiddenTime() {
            return mLastHiddenTime;
        }

        @SuppressWarnings("unused")
        public void setLastHiddenTime(long lastHiddenTime) {
            this.mLastHiddenTime = lastHiddenTime;
        }

        public MouseEvent getMouseEvent() {
            return mMouseEvent;
        }

        @SuppressWarnings("unused")
        public void setMouseEvent(MouseEvent mouseEvent) {
            mMouseEvent = mouseEvent;
        }

        public long getSleepTime() {
            return mSleepTime;
        }

        @SuppressWarnings("unused")
        public void setSleepTime(long sleepTime) {
            mSleepTime = sleepTime;
        }
    }
}
