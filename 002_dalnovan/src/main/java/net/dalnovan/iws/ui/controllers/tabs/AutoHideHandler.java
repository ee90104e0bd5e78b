package net.dalnovan.iws.ui.controllers.tabs;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.scene.Parent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Control;
import javafx.scene.input.ContextMenuEvent;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.components.detachabletab.DetachableTabPane;

/**
 * Binds event handlers to a DetachableTabPane
 * so that the left hamburger menu automatically hides.
 */
public class AutoHideHandler implements Runnable {

    private final DetachableTabPane tabPane;
    private final Thread thread;
    private final BlockingQueue<Long> queue;
    private final ApplicationContext context;
    private final String collabUuid;
    private final boolean remoteFlag;

    /**
     * Not volatile. The worker reads it after the InterruptedException caused by shutdown's
     * interrupt, and that interrupt makes the write visible.
     */
    private boolean running;
    /**
     * Set by FX event handlers and read by the worker thread, hence volatile.
     */
    private volatile boolean hovered;
    private volatile boolean dragging = false;
    private volatile boolean pinned = false;
    private volatile boolean contextMenuOpen = false;

    /**
     * AutoHideHandler constructor, initializes and starts the thread.
     *
     * @param context    Main application context.
     * @param tabPane    The DetachableTabPane this class should modify
     *                   to add the event handler callbacks.
     * @param collabUuid UUID passed to the auto-hide setting check.
     * @param remote     Ignored; the remote flag is always false.
     */
    AutoHideHandler(final ApplicationContext context,
                    final DetachableTabPane tabPane,
                    final String collabUuid,
                    final boolean remote) {
        this.context = context;
        this.tabPane = tabPane;
        this.collabUuid = collabUuid;
        this.remoteFlag = false;
        this.queue = new LinkedBlockingQueue<>();

        // The worker starts here and polls every 2.5 s even before installListeners is called.
        this.thread = new Thread(this, "AutoHideThread");
        this.running = true;
        this.thread.start();
    }

    /**
     * Installs listeners to AutoHideHandler's tabPane object.
     */
    final void installListeners() {
        // Don't hide if mouse entered a tab pane
        tabPane.setOnMouseEntered((event) -> {
            LeftController.LOGGER.trace("Left Panel: Mouse Entered");
            hovered = true;
        });

        // Don't hide if a context menu is opened
        tabPane.addEventFilter(ContextMenuEvent.ANY, (event) -> {
            // Only Control targets are searched; the walk climbs to the nearest ancestor Control
            // that has a context menu.
            if (event.getTarget() instanceof Control) {
                Control control = (Control) event.getTarget();
                ContextMenu menu = findContextMenu(control);
                if (menu != null) {
                    LeftController.LOGGER.trace("Left Panel: Context menu showing");
                    contextMenuOpen = true;

                    // setOnHidden replaces any hidden handler already on that menu. The offer
                    // restarts the 2.5 s countdown once the menu closes.
                    menu.setOnHidden((hiddenEvent) -> {
                        LeftController.LOGGER.trace("Left Panel: Context menu hidden");
                        contextMenuOpen = false;
                        queue.offer(System.currentTimeMillis());
                    });
                }
            }
        });

        // Mouse exit gives a 2.5 second countdown until the menu auto hides
        tabPane.setOnMouseExited((event) -> {
            LeftController.LOGGER.trace("Left Panel: Mouse Exited");

            hovered = false;

            // Only mouse exit checks the setting before queuing; run rechecks it before hiding
            // anyway.
            if (context.getSettings().isAutoHideEnabled(collabUuid, remoteFlag)) {
                // The queued value is never read. Any offer wakes poll with a non-null result,
                // which skips hiding and restarts the wait.
                queue.offer(System.currentTimeMillis());
            }
        });

        tabPane.setOnDragEntered((event) -> {
            LeftController.LOGGER.trace("Left Panel: Drag Entered");
            dragging = true;
        });

        tabPane.setOnDragExited((event) -> {
            LeftController.LOGGER.trace("Left Panel: Drag Exited");
            dragging = false;
            queue.offer(System.currentTimeMillis());
        });

        // Drag exit gives a 2.5 second countdown until the menu auto hides
        tabPane.setOnDragDone((event) -> {
            LeftController.LOGGER.trace("Left Panel: Drag Done");
            dragging = false;
            queue.offer(System.currentTimeMillis());
        });
    }

    /**
     * Attempts to find a ContextMenu attached to a Control.
     *
     * @param control The Control to perform the search on.
     *
     * @return ContextMenu if one is found, otherwise null.
     */
    private ContextMenu findContextMenu(Control control) {
        Control target = control;
        while (target != null) {
            ContextMenu menu = target.getContextMenu();
            if (menu != null) {
                return menu;
            }

            // Non-Control parents are skipped. For example, a Label in a plain Pane inside a
            // ListView leads to the ListView.
            Control parent = findControlParent(target);
            target = parent;
        }

        return null;
    }

    /**
     * Attempts to find the Control parent of a Parent.
     *
     * @param parent The parent to perform the search on.
     *
     * @return If one is found, the Control parent, otherwise null.
     */
    private Control findControlParent(Parent parent) {
        Parent check = parent;
        while (check != null) {
            Parent found = check.getParent();
            if (found instanceof Control) {
                return (Control) found;
            }

            check = found;
        }

        return null;
    }

    /**
     * Shuts down the AutoHide thread.
     */
    final void shutdown() {
        LeftController.LOGGER.debug("Shutting down AutoHideThread");
        running = false;
        thread.interrupt();
    }

    /**
     * Pins the hamburger menu.
     *
     * @param pinned Pauses the auto-hide countdown when true. Resumes
     *               auto-hide countdown when false.
     */
    public final void setPinned(boolean pinned) {
        this.pinned = pinned;

        // Unpinning restarts the countdown, so the panel hides 2.5 s after unpinning rather than
        // at once.
        if (!this.pinned) {
            queue.offer(System.currentTimeMillis());
        }
    }

    /**
     * Thread execution method
     */
    @Override
    public void run() {
        while (running) {
            try {
                // Null means 2.5 s passed with nothing queued. Any offer within that window
                // returns early and cancels this round's hide.
                Long result = queue.poll(2500, TimeUnit.MILLISECONDS);

                // Auto-hide left menu after 2.5 seconds,
                // if it hasn't been overridden to stay pinned
                if (result == null && !hovered && !dragging && !pinned
                        && !contextMenuOpen && context.getSettings().isAutoHideEnabled(collabUuid, remoteFlag)
                        && !(boolean) tabPane.emptyProperty().getValue()) {

                    LeftController.LOGGER.debug("Auto hiding left hamburger menu");
                    // Setting emptyProperty to true is the hide action; it is applied on the FX
                    // thread.
                    FxUtils.runLater(() -> tabPane.emptyProperty().setValue(true));
                }
            } catch (InterruptedException ex) {
                // Shutdown was called or it errored out
                if (running == false) {
                    break;
                } else {
                    LeftController.LOGGER.warn("AutoHideThread shutdown unexpectedly", ex);
                    continue;
                }
            }
        }
    }
}
