/*
 * Static entry point that tab buttons' mouse handlers call to drive their tooltips. Each move
 * records the hovered button, the time and the event in one shared bundle and wakes the display
 * thread. An exit clears the button, hides its tooltip and parks the thread with a very long
 * sleep, and entering only restores the short sleep time.
 */
package net.dalnovan.iws.ui.components.detachabletab;

import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TooltipDisplayer {

    public static final long COOL_DOWN_MILLI = 250;

    public static final long ACTIVATION_TIME_MILLI = 250;

    /** Logger shared with the tooltip display thread. */
    static final Logger LOGGER = LogManager.getLogger(TooltipDisplayer.class);

    private static TooltipBundle mBundle = new TooltipBundle();

    /**
     * Declared after mBundle because static fields initialize in order and this constructor starts
     * the thread reading the bundle at once.
     */
    private static TooltipDisplayThread mDisplayer = new TooltipDisplayThread(mBundle);

    /**
     * Utility classes should not have a public or default constructor.
     */
    private TooltipDisplayer() {
    }

    public static void notifyMouseEntered(TabBarButton pButton, MouseEvent pEvent) {
        mBundle.setSleepTime(ACTIVATION_TIME_MILLI);
    }

    public static void notifyMouseMoved(TabBarButton pButton, MouseEvent pEvent) {
        if (mBundle.getActiveButton() != null) {
            // Moving onto a different button hides the previous button's tooltip first.
            if (mBundle.getActiveButton() != pButton) {
                hideTooltip(mBundle.getActiveButton());
            }
        }
        mBundle.setActiveButton(pButton);
        // Reset on every move, so the activation delay counts from the last movement.
        mBundle.setEnteredTime(System.currentTimeMillis());
        mBundle.setMouseEvent(pEvent);
        mDisplayer.notifyChange();
    }

    public static void notifyMouseExited(TabBarButton pButton, MouseEvent pEvent) {
        mBundle.setMouseEvent(pEvent);
        mBundle.setActiveButton(null);
        // long sleep: the display thread stays idle until the next change
        mBundle.setSleepTime(100000000);
        if (hideTooltip(pButton)) {
            mBundle.setExitedTime(System.currentTimeMillis());
        }
        mDisplayer.notifyChange();
    }

    private static boolean hideTooltip(TabBarButton pButton) {
        Tooltip lTooltip = pButton.getContent().tooltipProperty().getValue();
        if (lTooltip != null) {
            if (lTooltip.isShowing()) {
                lTooltip.hide();
                // Lets a tooltip on the next button skip the activation delay during the
                // cool-down.
                mBundle.setLastHiddenTime(System.currentTimeMillis());
                return true;
            }
        }
        return false;
    }
}
