package net.dalnovan.iws.ui.components.detachabletab;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

/**
 * A singleton class to notify all {@link TabDragListener listeners} of their events.
 */
final class TabBarNotifier {
    /**
     * A list of all known listeners.
     */
    private static final List<WeakReference<TabDragListener>> LISTENERS = new ArrayList<>();

    /**
     * A list of all known drag stages.
     */
    private static final List<DragStage> STAGES = new ArrayList<>();

    /**
     * The primary currently active drag stage.
     */
    private static DragStage mDragStage;

    /**
     * A private constructor implementation to prevent constructing this singleton class.
     */
    private TabBarNotifier() {

    }

    /**
     * Adds a tab listener to the collection of listeners.
     * @param tabDragListener the tab listener
     */
    static void addTabListener(TabDragListener tabDragListener) {
        // Listeners are held weakly, so one that is no longer referenced elsewhere drops out
        // without removeTabListener. Adding the same listener twice makes it be notified twice.
        LISTENERS.add(new WeakReference<>(tabDragListener));
    }

    /**
     * Removes a tab listener from the collection of listeners.
     * @param tabDragListener the tab listener
     */
    static void removeTabListener(TabDragListener tabDragListener) {
        // Removal matches by identity. Passing null also removes every reference whose listener
        // has already been collected.
        LISTENERS.removeIf(tabDragListenerWeakReference -> tabDragListenerWeakReference.get() == tabDragListener);
    }

    /**
     * Notifies all listeners of a drag event.
     * @param button the tab bar button being dragged
     * @param event the mouse event of the drag
     */
    static void notifyDrag(TabBarButton button, MouseEvent event) {
        // If no listener consumes the move, the tab follows the cursor in a floating drag stage.
        // If one consumes it, that floating stage is hidden.
        boolean consumed = loopThroughListeners((listener -> listener.onMove(button, event)));

        if (!consumed) {
            // The stage is created on the first unconsumed move of a drag and reused for the rest
            // of that drag.
            if (mDragStage == null) mDragStage = new DragStage(button.getContent());
            if (!mDragStage.isShowing()) mDragStage.show();
            mDragStage.setPosition(event);
        }
        else if (mDragStage != null) {
            // hide marks the stage disposed, so its hidden handler does not send the tab home.
            mDragStage.hide();
        }

        // Floating stages whose pane reports no visible tabs are moved off-screen instead of
        // hidden. Hiding them would fire their go-home handler.
        for (DragStage stage : STAGES) {
            if (stage.hasVisibleTabs()) stage.makeInvisible();
        }
    }

    /**
     * Notifies all listeners that a drag event has completed and where it last resided.
     * @param button the tab bar button being dragged
     * @param event the mouse event of the drag
     */
    static void notifyDragComplete(TabBarButton button, MouseEvent event) {
        boolean consumed = loopThroughListeners(listener -> listener.onComplete(button, event));

        // The drag stage is kept as a lasting floating window whenever it is showing at
        // completion.
        if (mDragStage != null && mDragStage.isShowing()) STAGES.add(mDragStage);
        if (mDragStage != null) {
            // The stage is stabilised whether or not it is kept. Clearing mDragStage makes the
            // next drag build a fresh stage.
            mDragStage.stabalize();
            mDragStage = null;
        }

        // Floating stages left with no tabs are hidden and forgotten. Because hide sets the
        // disposed flag first, no go-home requests are sent.
        Iterator<DragStage> stageIterator = STAGES.iterator();
        while (stageIterator.hasNext()) {
            DragStage stage = stageIterator.next();
            if (stage.isEmpty()) {
                stage.hide();
                stageIterator.remove();
            }
        }
    }

    /**
     * Notifies all listeners that the tab has requested to be returned to its home.
     * @param tab the detachable tab requesting to move home
     */
    static void notifyTabRequestGoHome(DetachableTab tab) {
        loopThroughListeners(listener -> listener.onTabRequestGoHome(tab));
    }

    /**
     * Requests the tab parent content from the listeners so that the drag window can be sized and styled.
     *
     * @param detachableTab the detachable tab requesting its content
     * @return the first tab parent content returned by a listener, or null
     */
    static TabParentContent notifyRequestContentBounds(DetachableTab detachableTab) {
        // The first non-null answer wins, in registration order. Later listeners are not asked.
        for (WeakReference<TabDragListener> mListener : LISTENERS) {
            TabDragListener listener = mListener.get();
            if (listener != null) {
                TabParentContent content = listener.requestParentContent(detachableTab);
                if (content != null) return content;
            }
        }
        return null;
    }

    /**
     * Invokes the consumer for each live listener and removes listeners that have been garbage collected.
     *
     * @param consumer the consumer to invoke.
     * @return true if any listener consumed the event.
     */
    private static boolean loopThroughListeners(LoopConsumer consumer) {
        // The consumer is called before the OR, so every listener receives the event even after an
        // earlier one has consumed it.
        boolean consumed = false;
        Iterator<WeakReference<TabDragListener>> iterator = LISTENERS.iterator();
        while (iterator.hasNext()) {
            TabDragListener listener = iterator.next().get();
            // Cleared references are removed through the iterator. A listener that adds or removes
            // listeners during a callback makes this loop throw ConcurrentModificationException.
            if (listener == null) iterator.remove();
            else consumed = consumer.consume(listener) || consumed;
        }
        return consumed;
    }

    /**
     * The interface that facilitates calling a method for each {@link TabDragListener listener}.
     */
    private interface LoopConsumer {
        /**
         * Consumes the listener.
         * @param listener the tab listener
         * @return true if the listener consumed the event.
         */
        boolean consume(TabDragListener listener);
    }

    /**
     * The stage containing the primary {@link DetachableTabPane top level pane} that's shown before docking.
     */
    private static class DragStage {
        private final Stage mStage;
        private final DetachableTabPane mDetachableTabPane;
        @SuppressWarnings({"unused", "FieldCanBeLocal"})
        private final DetachableTab mDetachableTab;
        private final TabParentContent mTabParentContent;
        private boolean mHasShown;
        private boolean mDisposed;

        /**
         * Constructs the stage for a given detachable tab.
         * @param detachableTab the detachable tab.
         */
        DragStage(DetachableTab detachableTab) {
            mStage = new Stage();
            mDetachableTabPane = new DetachableTabPane();
            mDetachableTab = detachableTab;
            mHasShown = false;
            mDisposed = false;
            // Parent content is requested before the tab is added to this stage's pane.
            mTabParentContent = notifyRequestContentBounds(mDetachableTab);

            mDetachableTabPane.getTabs().add(detachableTab);
            // The floating pane does not consume tab drags until stabalize turns that on after the
            // drop.
            mDetachableTabPane.setConsumeTabDrags(false);

            if (mTabParentContent != null && mTabParentContent.getStylesheets() != null) {
                mDetachableTabPane.getStylesheets().addAll(mTabParentContent.getStylesheets());
                mDetachableTabPane.applyCss();
            }

            AnchorPane anchorPane = new AnchorPane();
            AnchorPane.setTopAnchor(mDetachableTabPane, 0.0);
            AnchorPane.setRightAnchor(mDetachableTabPane, 0.0);
            AnchorPane.setBottomAnchor(mDetachableTabPane, 0.0);
            AnchorPane.setLeftAnchor(mDetachableTabPane, 0.0);

            anchorPane.getChildren().add(mDetachableTabPane);

            // The scene starts at the size of the tab content's layout bounds. show resizes the
            // stage on its first showing.
            mStage.setScene(new Scene(anchorPane, detachableTab.getContent().getLayoutBounds().getWidth(), detachableTab.getContent().getLayoutBounds().getHeight()));
            // Only a close that does not go through hide sends each tab with a home pane back to
            // it.
            mStage.setOnHidden(event -> {
                if (mDisposed) return;
                for (DetachableTab tab : mDetachableTabPane.getTabs()) {
                    if (tab.getHomeTabPane() != null) notifyTabRequestGoHome(tab);
                }
            });
            // The stage stays on top during the drag so the window it is dragged over cannot cover
            // it.
            mStage.setAlwaysOnTop(true);
        }

        /**
         * Stabilizes this stage so that it can be interacted by the user without it being always on top.
         */
        public void stabalize() {
            mDetachableTabPane.setConsumeTabDrags(true);
            mStage.setAlwaysOnTop(false);
        }

        /**
         * Makes this stage essentially invisible.
         */
        public void makeInvisible() {
            // Hiding the stage here would fire the go-home handler, so it is pushed to extreme
            // coordinates and shrunk to 0.1 px instead.
            mStage.setX(Double.MAX_VALUE);
            mStage.setY(Double.MAX_VALUE);
            mStage.setWidth(0.1);
            mStage.setHeight(0.1);
        }

        /**
         * Checks to see if this stage's detachable tab pane is empty.
         * @return true if the detachable tab pane is empty
         */
        public boolean isEmpty() {
            return mDetachableTabPane.getTabs().size() <= 0;
        }

        /**
         * Checks the visible tabs of this stage.
         * @return true if this stage has no visible tabs
         */
        public boolean hasVisibleTabs() {
            return mDetachableTabPane.getVisibleTabs().size() <= 0;
        }

        /**
         * Sets the position of this stage based on the mouse event, making it available for docking.
         * @param event the mouse event to set the position of
         */
        public void setPosition(MouseEvent event) {
            // Index 0 is the dragged tab added in the constructor. The stage always has at least
            // that one button.
            TabBarButton tabBarButton = mDetachableTabPane.getTabBarButton(0);
            Bounds buttonBounds = tabBarButton.localToScreen(tabBarButton.getBoundsInLocal());

            // The button is centred on the cursor horizontally and lifted 16 px vertically. For
            // example, with the cursor at (500, 300) and an 80x30 button, the stage goes to (460,
            // 269).
            double windowPadding = 16.0d;
            double screenX = event.getScreenX() - (buttonBounds.getWidth() / 2.0d);
            double screenY = event.getScreenY() - (buttonBounds.getHeight() / 2.0d) - windowPadding;
            mStage.setX(screenX);
            mStage.setY(screenY);
        }

        /**
         * Hides this stage and marks it for disposal.
         */
        public void hide() {
            mDisposed = true;
            mStage.hide();
        }

        /**
         * Shows this stage.
         */
        public void show() {
            if (!mHasShown) {
                // Set the size if this is the first time we are showing the window.
                Bounds b;
                // The size is set only on the first show; later shows keep the current size.
                // Without parent bounds it falls back to 240x320.
                if (mTabParentContent != null && mTabParentContent.getParentBounds() != null) b = mTabParentContent.getParentBounds();
                else b = new BoundingBox(0, 0, 240.0d, 320.0d);
                mStage.setWidth(b.getWidth());
                mStage.setHeight(b.getHeight());
            }
            // Re-showing clears the disposed flag, so a later user close sends the tabs home
            // again.
            mDisposed = false;
            mHasShown = true;
            mStage.show();
        }

        /**
         * Checks to see if this stage is in a state that shows a window.
         * @return true if it shows an open window
         */
        public boolean isShowing() {
            return mStage.isShowing();
        }
    }
}
