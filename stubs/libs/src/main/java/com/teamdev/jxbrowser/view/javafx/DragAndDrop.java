// Stand-in for the JxBrowser API, written from the callers; hands work on to JavaFX WebView.
package com.teamdev.jxbrowser.view.javafx;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.DragEvent;

/** Drag and drop into a browser view. */
public final class DragAndDrop {

    private final Node mView;
    private final EventHandler<DragEvent> mBlocker = DragEvent::consume;
    private boolean mDisabled;

    DragAndDrop(Node view) {
        mView = view;
    }

    /** Stops drags over the view from reaching the page. */
    public void disable() {
        if (!mDisabled) {
            mDisabled = true;
            mView.addEventFilter(DragEvent.ANY, mBlocker);
        }
    }
}
