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
 * Static registry of drag listeners and floating drag windows. All state is shared across tab
 * bars.
 */
final class TabBarNotifier {
	
	/**
	 * Weak references let listeners be collected. Cleared entries are pruned in
	 * loopThroughListeners.
	 */
	private static final List<WeakReference<TabDragListener>> LISTENERS = new ArrayList<>();
	/**
	 * Floating stages that received a drop. They are closed and removed once empty.
	 */
	private static final List<DragStage> STAGES = new ArrayList<>();
	/**
	 * Window following the pointer during the current drag. It is null between drags.
	 */
	private static DragStage mDragStage;

	private TabBarNotifier(){}
	
	static void addTabListener(TabDragListener listener) {
		LISTENERS.add(new WeakReference<>(listener));
	}
	
	static void removeTabListener(TabDragListener listener) {
		LISTENERS.removeIf(reference -> reference.get() == listener);
	}
	
	/**
	 * notifies all TabDragListeners of a current drag event
	 * @param detachableTabBarButton the content being dragged
	 * @param mouseEvent the current mouseEvent
	 */
	static void notifyDrag(TabBarButton detachableTabBarButton, MouseEvent mouseEvent) {
		boolean handled = loopThroughListeners(l -> l.onMove(detachableTabBarButton, mouseEvent));
		if(!handled) {
			// No listener took the drag, so the tab is shown in a floating window at the pointer,
			// created once per drag.
			if(mDragStage == null) {
				mDragStage = new DragStage(detachableTabBarButton.getContent());
			}
			if(!mDragStage.isShowing()) {
				mDragStage.show();
			}
			mDragStage.setPosition(mouseEvent);
		}
		else {
			if(mDragStage != null) {
				// hide marks the stage disposed, so its onHidden handler does not send tabs home.
				mDragStage.hide();
			}
		}
		// hasVisibleTabs is true when a stage has no visible tab. Such stages are moved off
		// screen, not hidden, so their go-home handler does not run.
		for(DragStage d : STAGES) {
			if(d.hasVisibleTabs()) {
				d.makeInvisible();
			}
		}

	}
	
	/**
	 * notifies all TabDragListeners of a drag completion event
	 * @param detachableTabBarButton the content being dragged
	 * @param mouseEvent the current mouseEvent
	 */
	static void notifyDragComplete(TabBarButton detachableTabBarButton, MouseEvent mouseEvent) {
		loopThroughListeners(l -> {
			return l.onComplete(detachableTabBarButton, mouseEvent);
		});
		// A drag stage still showing after the drop is kept in STAGES, whether its own bar or no
		// listener handled the drop; a bar elsewhere that took the tab has hidden it already.
		if (mDragStage != null && mDragStage.isShowing()) {
			STAGES.add(mDragStage);
		}
		if(mDragStage != null) {
			mDragStage.stabalize();
			// Cleared so the next drag builds a new stage.
			mDragStage = null;
		}
		Iterator<DragStage> iterator = STAGES.iterator();
		while(iterator.hasNext()) {
			DragStage d = iterator.next();
			if(d.isEmpty()) {
				d.hide();
				iterator.remove();
			}
		}
	}

	/**
	 * notifies all TabDragListeners that the given tab requested to go home
	 * @param detachableTab the tab to go home
	 */
	static void notifyTabRequestGoHome(DetachableTab detachableTab) {
		loopThroughListeners((l -> {
			return l.onTabRequestGoHome(detachableTab);
		}));
	}

	/**
	 * The first non-null answer wins, in registration order. Cleared references are skipped but
	 * not removed here.
	 */
	static TabParentContent notifyRequestContentBounds(DetachableTab detachableTab) {
		for(WeakReference<TabDragListener> reference : LISTENERS) {
			TabDragListener l = reference.get();
			TabParentContent parentContent;
			if(l == null) {
				continue;
			}
			 parentContent = l.requestParentContent(detachableTab);
			if(parentContent != null) {
				return parentContent;
			}
		}
		return null;
	}

	/**
	 * loops through the listeners consuming each with the consumer
	 * @param consumer a consumer that, when consumed/applied to a listener, should return a result for if the event was handled
	 * @return returns true if any listener consumed the event, false otherwise 
	 */
	private static boolean loopThroughListeners(LoopConsumer consumer) {
		boolean handled = false;
		Iterator<WeakReference<TabDragListener>> iterator = LISTENERS.iterator();
		while(iterator.hasNext()) {
			TabDragListener l = iterator.next().get();
			if(l == null) {
				iterator.remove();
				continue;
			}
			// consume runs before the ||, so every listener is called even after one has handled
			// the event.
			handled = consumer.consume(l) || handled;
		}
		return handled;
	}

	static class DragStage {
		
		private final Stage mStage = new Stage();
		private final DetachableTabPane mDetachableTabPane = new DetachableTabPane();
		private final DetachableTab mDetachableTab;
		private final TabParentContent mTabParentContent;

		private boolean mHasShown = false;
		private boolean mDisposed = false;
		
		DragStage(DetachableTab detachableTab) {
			mDetachableTab = detachableTab;
			// Asked before the tab is added to the new pane.
			mTabParentContent = TabBarNotifier.notifyRequestContentBounds(mDetachableTab);
			mDetachableTabPane.getTabs().add(mDetachableTab);
			// Off while the tab is being dragged. stabalize turns it back on after the drop.
			mDetachableTabPane.setConsumeTabDrags(false);
			if(mTabParentContent != null && mTabParentContent.getStylesheets() != null) {
				mDetachableTabPane.getStylesheets().addAll(mTabParentContent.getStylesheets());
				mDetachableTabPane.applyCss();
			}

			AnchorPane subscene = new AnchorPane();
			AnchorPane.setTopAnchor(mDetachableTabPane, 0d);
			AnchorPane.setRightAnchor(mDetachableTabPane, 0d);
			AnchorPane.setBottomAnchor(mDetachableTabPane, 0d);
			AnchorPane.setLeftAnchor(mDetachableTabPane, 0d);
			subscene.getChildren().add(mDetachableTabPane);

			mStage.setScene(new Scene(subscene, mDetachableTab.getContent().getLayoutBounds().getWidth(), mDetachableTab.getContent().getLayoutBounds().getHeight()));
			// Closing the window other than through hide sends each tab that has a home pane back
			// to it.
			mStage.setOnHidden(v -> {
				if(!mDisposed) {
					for(DetachableTab d : mDetachableTabPane.getTabs()) {
						if(d.getHomeTabPane() != null) {
							TabBarNotifier.notifyTabRequestGoHome(d);
						}
					}
				}
			});
			mStage.setAlwaysOnTop(true);
		}

		/**
		 * Lets the tab pane consume tab drags again and drops the always-on-top flag.
		 */
		public void stabalize() {
			mDetachableTabPane.setConsumeTabDrags(true);
			mStage.setAlwaysOnTop(false);
		}

		public void makeInvisible() {
			// Shrunk and moved off screen instead of hidden, so onHidden does not fire.
			mStage.setX(Double.MAX_VALUE);
			mStage.setY(Double.MAX_VALUE);
			mStage.setWidth(0.1d);
			mStage.setHeight(0.1d);
		}

		public boolean isEmpty() {
			return mDetachableTabPane.getTabs().size() <= 0;
		}

		// true when the pane has no visible tabs
		public boolean hasVisibleTabs() {
			return mDetachableTabPane.getVisibleTabs().size() <= 0;
		}
		
		public void setPosition(MouseEvent mouseEvent) {
			// Needs at least one tab. Example: pointer at (500,300) with a 100x30 button gives a
			// stage at (450,269).
			TabBarButton tabBarButton = mDetachableTabPane.getTabBarButton(0);
			Bounds tabBarButtonBounds = tabBarButton.localToScreen(tabBarButton.getBoundsInLocal());

			double x = mouseEvent.getScreenX() - (tabBarButtonBounds.getWidth() / 2d);
			double y = mouseEvent.getScreenY() - (tabBarButtonBounds.getHeight() / 2d) - 16;

			mStage.setX(x);
			mStage.setY(y);
		}
		
		public void hide() {
			mDisposed = true;
			mStage.hide();
		}

		public void show() {
			// Sized only on the first show. The fallback size is 240x320.
			if(!mHasShown) {
				Bounds bounds;
				if(mTabParentContent != null && mTabParentContent.getParentBounds() != null) {
					bounds = mTabParentContent.getParentBounds();
				}
				else {
					bounds = new BoundingBox(0, 0, 240, 320);
				}
				mStage.setWidth(bounds.getWidth());
				mStage.setHeight(bounds.getHeight());
			}
			// Undoes hide's flag so a later close sends tabs home again.
			mDisposed = false;
			mHasShown = true;
			mStage.show();
		}
		
		public boolean isShowing() {
			return mStage.isShowing();
		}
	}

	interface LoopConsumer {
		boolean consume(TabDragListener listener);
	}
}
