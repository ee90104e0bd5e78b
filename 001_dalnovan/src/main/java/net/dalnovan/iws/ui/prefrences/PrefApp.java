package net.dalnovan.iws.ui.prefrences;

/**
 * PrefApp define all constants for application preferences
 *
 */
public final class PrefApp {

	//FILE NAME
	public static final String FILE_NAME = "application.ui";

	//APP CFG
	public static final String KEY_I18N_LANG = "localization.lang";
	public static final String KEY_I18N_COUNTRY = "localization.country";
	
	//MAIN WINDOW SIZE, POSITION AND SCREEN STATES
	public static final String KEY_MAIN_WIN_HEIGHT = "window.height.";
	/**
	 * Keys ending in a dot are prefixes, and Preferences appends a window, split pane, tab pane or
	 * tree id to them, e.g. "window.width." + "main" gives "window.width.main".
	 */
	public static final String KEY_MAIN_WIN_WIDTH  = "window.width.";
	public static final String KEY_MAIN_WIN_X_POS  = "window.x.pos.";
	public static final String KEY_MAIN_WIN_Y_POS  = "window.y.pos.";
	public static final String KEY_MAIN_WIN_IS_FULL_SCREEN = "window.full.screen.";
	public static final String KEY_MAIN_WIN_IS_MAX_SCREEN = "window.maximized.screen.";
		
	//SPLITTER PANES POSITIONS
	public static final String KEY_DIVIDER_POS = "splitpane.divider.";	
	
	//TAB STATES
	public static final String KEY_SELECTED_TAB = "tabpane.selection.";
		
	//TREE ITEM PROPERTIES
	public static final String KEY_TREE_ITEM = "treeitem.";		
}
