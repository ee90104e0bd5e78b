package net.dalnovan.iws.ui.components.detachabletab;

import java.util.List;

import javafx.geometry.Bounds;

/**
 * The information about the parent pane and its content.
 */
class TabParentContent {
    /**
     * Both fields may stay null. DragStage then uses a 240x320 size and adds no extra stylesheets.
     */
    private Bounds mParentBounds;
    private List<String> mStyleSheets;

    /**
     * The parent bounds.
     *
     * @return the parent bounds or null if there is no parent
     */
    public Bounds getParentBounds() {
        return mParentBounds;
    }

    /**
     * Sets the parent bounds of the pane.
     *
     * @param parentBounds the parent bounds
     */
    public void setParentBounds(Bounds parentBounds) {
        mParentBounds = parentBounds;
    }

    /**
     * A list of stylesheets.
     *
     * @return {@link List<String>} of stylesheets
     */
    public List<String> getStylesheets() {
        return mStyleSheets;
    }

    /**
     * Sets the list of stylesheets.
     *
     * @param styleSheets the style sheets
     */
    public void setStylesheets(List<String> styleSheets) {
        mStyleSheets = styleSheets;
    }
}
