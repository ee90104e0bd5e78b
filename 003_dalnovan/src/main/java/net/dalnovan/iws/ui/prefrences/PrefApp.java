/*
 * Holds the settings file name and the key strings under which saved UI state is stored; the keys
 * ending in a dot are prefixes that get a unique name appended.
 */
package net.dalnovan.iws.ui.prefrences;

public final class PrefApp {
	/**
	 * Main key value pairs of application into the settings file.
	 */
	// KEYS
	public static final String FILE_NAME = "application.ui";
	public static final String KEY_I18N_LANG = "localization.lang";
	public static final String KEY_I18N_COUNTRY = "localization.country";
	/**
	 * The window's unique name follows the prefix, so "main" gives "window.height.main".
	 */
	public static final String KEY_MAIN_WIN_HEIGHT = "window.height.";
	public static final String KEY_MAIN_WIN_WIDTH = "window.width.";
	public static final String KEY_MAIN_WIN_X_POS = "window.x.pos.";
	public static final String KEY_MAIN_WIN_Y_POS = "window.y.pos.";
	public static final String KEY_MAIN_WIN_IS_FULL_SCREEN = "window.full.screen.";
	public static final String KEY_MAIN_WIN_IS_MAX_SCREEN = "window.maximized.screen.";
	/**
	 * The split pane name and divider index follow, so "left" with two dividers gives
	 * "splitpane.divider.left0" and "splitpane.divider.left1".
	 */
	public static final String KEY_DIVIDER_POS = "splitpane.divider.";
	public static final String KEY_SELECTED_TAB = "tabpane.selection.";
	public static final String KEY_EMPTY_TAB_PANE = "tabpane.empty.";
	/**
	 * The tree id, a dot and the item value's hash code follow.
	 */
	public static final String KEY_TREE_ITEM = "treeitem.";

}
