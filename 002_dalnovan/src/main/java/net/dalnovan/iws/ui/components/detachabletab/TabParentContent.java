/*
 * Holds the parent bounds and stylesheet list that a drag stage reads. Both stay null until set,
 * and each getter returns the stored reference.
 */
package net.dalnovan.iws.ui.components.detachabletab;

import java.util.List;

import javafx.geometry.Bounds;

class TabParentContent {

	private Bounds mParentBounds;
	private List<String> mStyleSheets;

	public Bounds getParentBounds() {
		return mParentBounds;
	}
	
	public void setParentBounds(Bounds mParentBounds) {
		this.mParentBounds = mParentBounds;
	}
	
	public List<String> getStylesheets() {
		return mStyleSheets;
	}
	
	public void setStylesheets(List<String> mStyleSheets) {
		this.mStyleSheets = mStyleSheets;
	}

	
}
