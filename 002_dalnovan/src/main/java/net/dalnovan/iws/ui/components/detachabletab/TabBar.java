/*
 * Renders a DetachableTabPane's tabs as a row or column of TabBarButton nodes, then a growing
 * separator and a box of action buttons, and keeps those buttons in step with the parent's tab
 * list, selected index and empty flag. Any change to the parent's tab list rebuilds every button
 * through syncTabs. Registering with TabBarNotifier makes the bar a drag target: onMove inserts a
 * placeholder pane and a floating snapshot into the tab box while the pointer is over the bar, and
 * onComplete moves the dragged tab in the parent's list to the placeholder's slot. removeListeners
 * unregisters the bar from the notifier.
 */
package net.dalnovan.iws.ui.components.detachabletab;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import net.dalnovan.iws.ui.components.Orientation;
import net.dalnovan.iws.ui.FxUtils;

/**
 * Displays the tabs themselves.
 */
class TabBar extends AnchorPane implements  TabDragListener {

    /**
     * Screen-space margin added on both sides across the bar's axis (above and below for
     * horizontal, left and right for vertical) when hit-testing. A drag slightly outside the bar
     * therefore still counts as over it.
     */
    private static final double STICKY_TAB_BAR_PADDING = 20.0d;

    private static final String TAB_BAR_CLASS = "tab-bar";
    private static final String TAB_BAR_VERTICAL_CLASS = "tab-bar-vertical";
    private static final String TAB_BAR_HORIZONTAL_CLASS = "tab-bar-horizontal";
    private static final String TAB_ACTION_CLASS = "tab-action";

    private static final String TAB_BAR_EMPTY_SPACE_CLASS = "tab-bar-empty-space";
    private static final String TAB_BAR_EMPTY_SPACE_VERTICAL_CLASS = "tab-bar-empty-space-vertical";
    private static final String TAB_BAR_EMPTY_SPACE_HORIZONTAL_CLASS = "tab-bar-empty-space-horizontal";

    private final DetachableTabPane mParent;
    /**
     * Anchored to all four edges of this pane; holds the tab box stack, the separator and the
     * action box in that order.
     */
    private final Pane mContent;
    /**
     * Stacks the tab box under the drag image pane, so the moving snapshot is drawn over the
     * buttons.
     */
    private final Pane mTabBoxStack;
    /**
     * Holds only tab buttons, plus the placeholder during a drag over this bar.
     */
    private final Pane mTabBox;
    private final Pane mSeparator;
    private final Pane mActionBox;

    /**
     * Non-null only while a drag is over this bar. It is created lazily in onMove and cleared by
     * removePlaceholderPane.
     */
    private Pane mPlaceholderPane;
    private Pane mPlaceholderDragPane;
    /**
     * The visible snapshot of the dragged button; layoutTabDragAnimation moves it along the bar
     * with the pointer.
     */
    private Node mPlaceholderDragPaneContent;

    /**
     * When false, onMove never consumes a drag. onComplete does not read this flag.
     */
    private boolean mConsumeTabDrags = true;
    /**
     * Last index the placeholder was inserted at. It is reset to -1 when the placeholder is
     * created, so the first move always inserts it.
     */
    private int mPreviousPlaceholderPosition;

    public TabBar( DetachableTabPane parent ) {
        super();
        mParent = parent;

        // Read once here; the HBox/VBox choice for every box stays fixed even if the orientation
        // property changes later.
        final Orientation orientation = mParent.orientationProperty().get();

        mContent = ( orientation == Orientation.HORIZONTAL ) ? new HBox() : new VBox();
        mTabBoxStack = new StackPane();
        mTabBox = ( orientation == Orientation.HORIZONTAL ) ? new HBox() : new VBox();
        // The tab box goes in first, so the drag pane added in onMove lands above it in the stack.
        mTabBoxStack.getChildren().addAll( mTabBox );
        mSeparator = new Pane();
        mActionBox = ( orientation == Orientation.HORIZONTAL ) ? new HBox() : new VBox();

        AnchorPane.setBottomAnchor( mContent, 0d );
        AnchorPane.setLeftAnchor( mContent, 0d );
        AnchorPane.setTopAnchor( mContent, 0d );
        AnchorPane.setRightAnchor( mContent, 0d );
        getChildren().add( mContent );

        mContent.getStyleClass().add( TAB_BAR_CLASS );

        mTabBox.getStyleClass().add( ( orientation == Orientation.HORIZONTAL ) ? TAB_BAR_HORIZONTAL_CLASS : TAB_BAR_VERTICAL_CLASS );
        TabBarNotifier.addTabListener( this );

        mSeparator.getStyleClass().add( TAB_BAR_EMPTY_SPACE_CLASS );
        mSeparator.getStyleClass().add( ( orientation == Orientation.HORIZONTAL ) ? TAB_BAR_EMPTY_SPACE_HORIZONTAL_CLASS : TAB_BAR_EMPTY_SPACE_VERTICAL_CLASS );
        // Both grow hints are set because the content box is either a VBox or an HBox. The
        // separator takes the free space and pushes the action box to the far end.
        VBox.setVgrow( mSeparator, Priority.ALWAYS );
        HBox.setHgrow( mSeparator, Priority.ALWAYS );

        mContent.getChildren().add( mTabBoxStack );
        mContent.getChildren().add( mSeparator );
        mContent.getChildren().add( mActionBox );

        // Selection, tab-list and empty-flag changes each re-render the buttons. These listeners
        // stay registered for the parent's lifetime.
        mParent.getSelectionModel().selectedIndexProperty().addListener( ( observable, oldValue, newValue ) -> refreshSelection() );
        mParent.getTabs().addListener( ( ListChangeListener<DetachableTab> ) c -> syncTabs() );
        mParent.emptyProperty().addListener( ( observable, oldValue, newValue ) -> refreshEmpty() );

        // Builds the initial buttons from the tabs the parent already holds.
        syncTabs();
    }

    public void removeListeners() {
        TabBarNotifier.removeTabListener( this );
    }

    public boolean isConsumeTabDrags() {
        return mConsumeTabDrags;
    }

    public void setConsumeTabDrags( boolean consumeTabDrags ) {
        mConsumeTabDrags = consumeTabDrags;
    }

    /**
     * Get a list of visible tabs. Only visible tab buttons are taken into account, so the
     * placeholder pane is excluded from the list.
     * 
     * @return List of tabs of the visible tab buttons
     */
    public List<DetachableTab> getVisibleTabs() {
        // The placeholder is not a TabBarButton, so it is skipped. Hidden buttons are skipped too.
        final List<DetachableTab> ret = new ArrayList<>( mTabBox.getChildren().size() );
        for( final Node child : mTabBox.getChildren() ) {
            if( child.isVisible() && child instanceof TabBarButton ) {
                ret.add( ( ( TabBarButton ) child ).getContent() );
            }
        }
        return ret;
    }

    public int getTabCount() {
        int ret = 0;
        for( final Node child : mTabBox.getChildren() ) {
            if( child instanceof TabBarButton && child.isVisible() ) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * Get tab button at the specific position. Placeholder pane, used to animate tab drag and drop,
     * is ignored in position resolving.
     * 
     * @param position Position of the tab button
     * @return Tab button at requested position.
     * @throws IndexOutOfBoundsException when no tab button is found at requested position.
     */
    public TabBarButton getTab( int position ) {
        // If the placeholder sits at the requested index, the node after it is taken instead. For
        // example, with children [A, placeholder, B], getTab(1) returns B.
        Node node = mTabBox.getChildren().get( position );

        if( node == mPlaceholderPane ) {
            node = mTabBox.getChildren().get( position + 1 );
        }

        if( node instanceof TabBarButton ) {
            return ( TabBarButton ) node;
        } else {
            throw new IndexOutOfBoundsException( "No TabBarButton found at index [" + position + "]" );
        }
    }

    public void addAction( Button actionButton ) {
        // The unlimited max width lets action buttons stretch to the box's width when the bar is
        // vertical.
        actionButton.setMaxWidth( Double.MAX_VALUE );
        actionButton.getStyleClass().add( TAB_ACTION_CLASS );
        mActionBox.getChildren().add( actionButton );
    }

    @Override
    public boolean onMove( TabBarButton button, MouseEvent event ) {
        final Point2D mousePoint = new Point2D( event.getScreenX(), event.getScreenY() );
        // Consumed only when drags are enabled, the bar sits in a showing window, and the pointer
        // is inside the padded bounds of the whole bar.
        final boolean consumed = mConsumeTabDrags && isConsuming() && getBoundsOnScreen( this ).contains( mousePoint );

        if( consumed ) {
            // bring window in focus
            final Window window = getScene().getWindow();
            if( window instanceof Stage ) {
                ( ( Stage ) window ).toFront();
            }

            if( mPlaceholderPane == null ) {
                mPlaceholderPane = new VBox();
                ( ( VBox ) mPlaceholderPane ).setAlignment( Pos.CENTER );
                mPreviousPlaceholderPosition = -1;

                // A hidden snapshot of the dragged button. Invisible nodes still take layout
                // space, so the placeholder gets the button's size while showing an empty gap.
                final ImageView imageView = new ImageView( FxUtils.snapshot( button ) );
                imageView.setVisible( false );
                mPlaceholderPane.getChildren().add( imageView );
                mPlaceholderPane.getStyleClass().add( TAB_BAR_EMPTY_SPACE_CLASS );
                mPlaceholderDragPane = new Pane();
                mTabBoxStack.getChildren().add( mPlaceholderDragPane );

                // A second, visible snapshot that follows the pointer inside the drag pane.
                mPlaceholderDragPaneContent = new ImageView( FxUtils.snapshot( button ) );
                mPlaceholderDragPane.getChildren().add( mPlaceholderDragPaneContent );
            }

            final int position = getPositionFromMousePoint( mousePoint );
            // The placeholder is re-inserted only when its slot changes, which avoids relayout on
            // every mouse event.
            if( mPreviousPlaceholderPosition != position ) {
                mPreviousPlaceholderPosition = position;
                mTabBox.getChildren().remove( mPlaceholderPane );
                mTabBox.getChildren().add( position, mPlaceholderPane );
            }
            // Runs on every consumed move, even when the slot stays the same, so the floating
            // image tracks the pointer.
            layoutTabDragAnimation( event );
        } else {
            // Once the pointer leaves the bar, the gap and floating image are removed, and
            // selection markings are restored.
            removePlaceholderPane();
        }

        return consumed;
    }

    @Override
    public boolean onComplete( TabBarButton button, MouseEvent event ) {
        final Point2D mousePoint = new Point2D( event.getScreenX(), event.getScreenY() );
        // Unlike onMove, this check ignores mConsumeTabDrags.
        final boolean consumed = isConsuming() && getBoundsOnScreen( this ).contains( mousePoint );

        if( consumed ) {
            // The placeholder's index is -1 if no placeholder exists. The Math.max step below
            // turns that into 0, which drops the tab at the front.
            int position = getPositionOfNode( mPlaceholderPane );
            final int tabPosition = getPositionOfNode( button );

            // We are taking tab position out from placeholder position.
            // But only if tab is located before the placeholder.
            if( tabPosition >= 0 ) {
                // Example: buttons [A, B, C], dragging A from index 0, placeholder appended at 3.
                // Since 3 > 0, the position becomes 2. After A is removed the list is [B, C], and
                // adding at 2 gives [B, C, A].
                position = ( position > tabPosition ) ? position - 1 : position;
            }

            position = Math.max( position, 0 );
            // Removing and re-adding fires the tab-list listener twice. Each firing rebuilds the
            // buttons through syncTabs.
            mParent.getTabs().remove( button.getContent() );
            mParent.getTabs().add( position, button.getContent() );
            mParent.getSelectionModel().select( position );
        } else {
            // Dropped outside this bar, so the tab leaves this parent's list.
            mParent.getTabs().remove( button.getContent() );
        }
        // The list listener has usually rebuilt the box already, so the old button is no longer a
        // child. In that case removeTab only refreshes the selection.
        removeTab( button );
        removePlaceholderPane();
        syncTabs();

        // manually trigger changes on content
        mParent.updateContent();

        return consumed;
    }

    @Override
    public boolean onTabRequestGoHome( DetachableTab tab ) {
        // Identity check. Only the pane recorded as the tab's home takes it back and reports true.
        if( tab.getHomeTabPane() == mParent ) {
            mParent.getTabs().add( tab );
            return true;
        }
        return false;
    }

    @Override
    public TabParentContent requestParentContent( DetachableTab key ) {
        // The parent's tabs are searched by identity. The method returns null when the key is not
        // one of this pane's tabs.
        for( final DetachableTab tab : mParent.getTabs() ) {
            if( tab == key ) {
                final TabParentContent ret = new TabParentContent();
                ret.setStylesheets( mParent.getDefaultDetachedStylesheets() );
                ret.setParentBounds( mParent.getLayoutBounds() );

                final Node displayNode = mParent.displayNodeProperty().get();

                if( displayNode != null ) {
                    final Bounds childBounds = displayNode.getLayoutBounds();
                    // If the displayed node is taller or wider than the pane, its layout bounds
                    // replace the pane's bounds.
                    if( childBounds.getHeight() > mParent.getHeight() || childBounds.getWidth() > mParent.getWidth() ) {
                        ret.setParentBounds( displayNode.getLayoutBounds() );
                    }
                }

                return ret;
            }
        }
        return null;
    }

    /**
     * Check if is attached correctly to a stage.
     *
     * @return True if is attached to a visible stage, otherwise false.
     */
    private boolean isConsuming() {
        final Scene scene = getScene();
        if( scene != null ) {
            final Window window = scene.getWindow();
            if( window != null ) {
                // Requires a scene in a showing window, and this bar both visible and managed.
                // Without a scene or window it returns false.
                return isVisible() && isManaged() && window.isShowing();
            }
        }

        return false;
    }

    /**
     * Get position based on given mouse point.
     *
     * @param mousePoint Point in screen coordinates.
     * @return Position. Zero-based index. Never -1.
     */
    private int getPositionFromMousePoint( Point2D mousePoint ) {
        // First stage: the placeholder keeps its slot while the pointer stays between the midpoint
        // of the previous node and the midpoint of the next one. For example, a previous button at
        // x 100–180 gives xMin 140; a next button at 260–340 gives xMax 300; a pointer at x 290
        // keeps the current slot.
        final int position = getPositionOfNode( mPlaceholderPane );
        if( position >= 0 ) {
            if( mParent.getOrientation() == Orientation.HORIZONTAL ) {
                final Bounds tabBoxBounds = getBoundsOnScreen( mTabBox );
                double xMin, xMax;

                if( position > 0 ) {
                    final Node previous = mTabBox.getChildren().get( position - 1 );
                    final Bounds bounds = getBoundsOnScreen( previous );
                    xMin = bounds.getMinX() + ( bounds.getWidth() / 2d );
                } else {
                    xMin = tabBoxBounds.getMinX();
                }

                if( position < mTabBox.getChildren().size() - 1 ) {
                    final Node next = mTabBox.getChildren().get( position + 1 );
                    final Bounds bounds = getBoundsOnScreen( next );
                    xMax = bounds.getMinX() + ( bounds.getWidth() / 2d );
                } else {
                    // When there is no next node, the range ends one placeholder width short of
                    // the tab box's right edge.
                    xMax = tabBoxBounds.getMaxX() - mPlaceholderPane.getWidth();
                }

                // The area starts STICKY_TAB_BAR_PADDING above the tab box, and its height grows
                // by the same amount.
                final Bounds effectiveArea = new BoundingBox( xMin, tabBoxBounds.getMinY() - STICKY_TAB_BAR_PADDING, xMax - xMin, tabBoxBounds.getHeight()
                        + STICKY_TAB_BAR_PADDING );

                if( effectiveArea.contains( mousePoint ) ) {
                    return position;
                }
            } else {
                final Bounds tabBoxBounds = getBoundsOnScreen( mTabBox );
                double yMin, yMax;

                if( position > 0 ) {
                    final Node previous = mTabBox.getChildren().get( position - 1 );
                    final Bounds bounds = getBoundsOnScreen( previous );
                    yMin = bounds.getMinY() + ( bounds.getHeight() / 2d );
                } else {
                    yMin = tabBoxBounds.getMinY();
                }

                if( position < mTabBox.getChildren().size() - 1 ) {
                    final Node next = mTabBox.getChildren().get( position + 1 );
                    final Bounds bounds = getBoundsOnScreen( next );
                    yMax = bounds.getMinY() + ( bounds.getHeight() / 2d );
                } else {
                    yMax = tabBoxBounds.getMaxY() - mPlaceholderPane.getHeight();
                }

                final Bounds effectiveArea = new BoundingBox( tabBoxBounds.getMinX() - STICKY_TAB_BAR_PADDING, yMin, tabBoxBounds.getWidth()
                        + STICKY_TAB_BAR_PADDING, yMax - yMin );

                if( effectiveArea.contains( mousePoint ) ) {
                    return position;
                }
            }
        }

        // Fallback: the last child index, used when no button or placeholder contains the pointer.
        // The final Math.max turns -1 for an empty box into 0.
        int ret = mTabBox.getChildren().size() - 1;

        // Traverse the children to find the position; the first node that is neither a tab
        // bar button nor the placeholder ends the search.
        for( int i = 0; i < mTabBox.getChildren().size(); i++ ) {
            final Node node = mTabBox.getChildren().get( i );

            if( node instanceof TabBarButton || node == mPlaceholderPane ) {
                if( getBoundsOnScreen( node ).contains( mousePoint ) ) {
                    ret = i;
                    break;
                }
            } else {
                // On hitting a node that is neither a button nor the placeholder, the search ends
                // and the slot just before that node is returned.
                ret = ( i > 0 ) ? i - 1 : i;
                break;
            }
        }

        return Math.max( ret, 0 );
    }

    private void layoutTabDragAnimation( MouseEvent evt ) {
        final Bounds reflectedBounds = mTabBoxStack.localToScreen( mTabBoxStack.getBoundsInLocal() );

        if( mParent.getOrientation() == Orientation.HORIZONTAL ) {
            // The pointer's offset from the stack's left edge, minus half the image width, centres
            // the image on the pointer. Example: stack at x 500, pointer at 620, image 80 wide
            // gives 120 − 40 = 80.
            double minX = Math.abs( reflectedBounds.getMinX() - evt.getScreenX() ) - ( mPlaceholderDragPaneContent.getLayoutBounds().getWidth() / 2 );

            // The largest offset that keeps the image fully inside the stack. The clamp below
            // bounds the offset to 0..maxX.
            final double maxX = mTabBoxStack.getWidth() - mPlaceholderDragPaneContent.getLayoutBounds().getWidth();

            if( minX < 0 ) {
                minX = 0;
            } else if( minX > maxX ) {
                minX = maxX;
            }

            mPlaceholderDragPaneContent.setLayoutX( minX );
        } else {
            double minY = Math.abs( reflectedBounds.getMinY() - evt.getScreenY() ) - ( mPlaceholderDragPaneContent.getLayoutBounds().getHeight() / 2 );

            final double maxY = mTabBoxStack.getHeight() - mPlaceholderDragPaneContent.getLayoutBounds().getHeight();

            if( minY < 0 ) {
                minY = 0;
            } else if( minY > maxY ) {
                minY = maxY;
            }

            // The vertical case moves the image through translateY, while the horizontal case sets
            // layoutX.
            mPlaceholderDragPaneContent.setTranslateY( minY );
        }
    }

    private void removePlaceholderPane() {
        if( mPlaceholderPane != null ) {
            // The placeholder is not in the tab list, so removing it leaves the model selection as is.
            mTabBox.getChildren().remove( mPlaceholderPane );
            mPlaceholderPane = null;
            // With the gap gone, later buttons move back one index, so the selection markings are
            // reapplied.
            refreshSelection();
        }

        if( mPlaceholderDragPane != null ) {
            mTabBoxStack.getChildren().remove( mPlaceholderDragPane );
            mPlaceholderDragPane = null;
        }
    }

    private void syncTabs() {
        // Every button is recreated, and each addTab call registers new handlers on the new
        // button.
        mTabBox.getChildren().clear();
        for( final DetachableTab tab : mParent.getTabs() ) {
            // Appending in list order keeps each button's index equal to its tab's index in the
            // parent list.
            addTab( Math.max( mTabBox.getChildren().size(), 0 ), tab );
        }
    }

    private void addTab( DetachableTab tab ) {
        // The position is clamped to 0 when the separator is not a child of the tab box. That
        // happens here, because the separator belongs to the content box, so the tab goes first.
        addTab( Math.max( getPositionOfSeparator(), 0 ), tab );
    }

    private void addTab( int position, DetachableTab tab ) {
        final TabBarButton button = new TabBarButton( tab, mParent.getOrientation() );

        // A click selects the tab only in normal mode. In emptyOnActiveSelection mode the
        // selected-property listener below handles it.
        button.setOnAction( evt -> {
            if( !mParent.emptyOnActiveSelection().get() ) {
                selectTab( button );
            }
        } );

        button.selectedProperty().addListener( ( ChangeListener<Boolean> ) ( observable, oldValue, newValue ) -> {
            // In that mode, selecting a button selects its tab. Deselecting it sets the pane's
            // empty flag to true, which clears the markings on every button.
            if( mParent.emptyOnActiveSelection().get() ) {
                if( newValue ) {
                    selectTab( button );
                }
                mParent.emptyProperty().setValue( !newValue );
            }
        } );

        button.setCloseListener( () -> {
            // Looks up the tab by list index at close time. After removal the previous tab is
            // selected: closing index 2 selects 1, and closing index 0 selects 0.
            final int pos = mParent.getTabs().indexOf( tab );
            if( pos >= 0 ) {
                mParent.getTabs().remove( pos );
                mParent.getSelectionModel().select( pos > 0 ? pos - 1 : 0 );
            }
        } );

        mTabBox.getChildren().add( position, button );
        // Reapplies the current selection so the new button shows the right state. This also
        // clears the empty flag.
        selectTab( mParent.getSelectionModel().getSelectedIndex() );
    }

    private void removeTab( Node tab ) {
        final int oldSelectionIndex = mParent.getSelectionModel().getSelectedIndex();

        final int position = getPositionOfNode( tab );
        if( position >= 0 ) {
            // If the selected index lies after the removed button, it is decremented so the same
            // tab stays selected. Example: selected 3, removing index 1 selects 2.
            final boolean selectionChanges = oldSelectionIndex > position;
            mTabBox.getChildren().remove( tab );

            if( selectionChanges ) {
                mParent.getSelectionModel().select( oldSelectionIndex - 1 );
            }
        }
        refreshSelection();
    }

    private void selectTab( TabBarButton tab ) {
        // Finds the button's child index by identity. If the button is not a child, nothing
        // happens.
        for( int i = 0; i < mTabBox.getChildren().size(); i++ ) {
            final Node node = mTabBox.getChildren().get( i );

            if( node != tab ) {
                continue;
            }

            selectTab( i );
            break;
        }
    }

    private void selectTab( int index ) {
        // Selecting any tab clears the empty flag first. refreshSelection then marks buttons as
        // selected.
        mParent.emptyProperty().setValue( Boolean.FALSE );

        // A negative index, such as an empty selection, skips model selection but still refreshes
        // the buttons.
        if( index >= 0 ) {
            mParent.getSelectionModel().select( index );
        }

        refreshSelection();
    }

    private void refreshEmpty() {
        // When empty, no button may look selected. Otherwise the model's selection is reapplied.
        if( mParent.emptyProperty().get() ) {
            for( final Node node : mTabBox.getChildren() ) {
                if( node instanceof TabBarButton ) {
                    ( ( TabBarButton ) node ).setTabSelected( false );
                }
            }
        } else {
            refreshSelection();
        }
    }

    private void refreshSelection() {
        final int index = mParent.getSelectionModel().getSelectedIndex();

        // When the pane is empty, every button is unmarked.
        final boolean allowTabSelection = !mParent.emptyProperty().get();

        for( int i = 0; i < mTabBox.getChildren().size(); i++ ) {
            final Node node = mTabBox.getChildren().get( i );

            if( node == mPlaceholderPane ) {
                continue;
            }

            // The scan ends at the first node that is neither a button nor the placeholder.
            if( !( node instanceof TabBarButton ) ) {
                break;
            }

            final TabBarButton button = ( TabBarButton ) node;
            button.setTabSelected( ( i == index ) && allowTabSelection );
        }
    }

    /**
     * Converts node's bounds to screen bounds. But also adds some padding to make
     * tabs easier to drag.
     *
     * @param node Node to get bounds from.
     * @return Bounds.
     */
    private Bounds getBoundsOnScreen( Node node ) {
        final Bounds nodeBounds = node.localToScreen( node.getBoundsInLocal() );

        // Padding is added across the bar's axis on both sides. Example: a horizontal button of
        // 80×30 at (100, 50) becomes a 80×70 box at (100, 30).
        final double xPadding = ( mParent.getOrientation() == Orientation.VERTICAL ) ? STICKY_TAB_BAR_PADDING : 0d;
        final double yPadding = ( mParent.getOrientation() == Orientation.HORIZONTAL ) ? STICKY_TAB_BAR_PADDING : 0d;

        final Bounds biggerBounds = new BoundingBox( nodeBounds.getMinX() - xPadding, nodeBounds.getMinY() - yPadding, nodeBounds.getWidth() + ( xPadding * 2 ),
                nodeBounds.getHeight() + ( yPadding * 2 ) );

        return biggerBounds;
    }

    private int getPositionOfSeparator() {
        return getPositionOfNode( mSeparator );
    }

    /**
     * Get the position of a child node.
     *
     * @param node Node to get position from. This can be tab button, separator pane or anything.
     *             Anything that is a child of tab box.
     * @return Position. Zero-based index. Can be -1 if node is not a valid child of tab box.
     */
    private int getPositionOfNode( Node node ) {
        // Identity search over the tab box children. A node that is not a child, or null, yields
        // -1.
        int ret = -1;
        for( int i = 0; i < mTabBox.getChildren().size(); i++ ) {
            if( node == mTabBox.getChildren().get( i ) ) {
                ret = i;
                break;
            }
        }
        return ret;
    }
}
