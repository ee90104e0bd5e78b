/*
 * Controls the favorites tab. It puts an IdentityTreeController over the TreeView, adds a context
 * menu for creating lists, binds the localized header and uses the zoom level as the text scale.
 * An empty-list label is visible whenever the tree root has no children; the listener plus an
 * initial call keep it in step. reload is called last, after the label is wired, so the label
 * follows the first load. The controller and its tree manager register with the ApplicationContext
 * and are unregistered on LogoutEvent2.
 */
package net.dalnovan.iws.ui.controllers.tree;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TreeView;

import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;
import net.dalnovan.iws.ui.controllers.tree.selector.IdentityTreeController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class TreeFavoritesController {

	private static final String TREE_ID = "favorites_tree";
	private static final Logger LOGGER = LogManager.getLogger(TreeFavoritesController.class);

	@FXML private TreeView<TreeItemData> favoritesTree;
	@FXML private Label treeEmptyLabel;
	@FXML private LeftHamburgerTreeHeaderController leftHamburgerTreeHeaderController;

	private ApplicationContext mContext;
	private IdentityTreeController mTreeManager;

	@FXML
	public void initialize() {
		LOGGER.debug("Loading TreeFavoritesController");
		mContext = ApplicationContext.getInstance();
		favoritesTree.setContextMenu(TreeContextMenus.buildCreateListContextMenu(favoritesTree));
		leftHamburgerTreeHeaderController.textProperty().bind(LocaleManager.bindMessage("left_tab_favorites_caps"));
		mTreeManager = new IdentityTreeController(TREE_ID, favoritesTree);
		mTreeManager.setTextScale(mContext.getZoomLevel());
		mContext.register(this);
		mContext.register(mTreeManager);
		treeEmptyLabel.textProperty().bind(LocaleManager.bindMessage("label_empty_list_tree"));
		mTreeManager.getRoot().leafProperty().addListener((observable, oldValue, newValue) -> {
			treeEmptyLabel.setVisible(mTreeManager.getRoot().isLeaf());
		});
		treeEmptyLabel.setVisible(mTreeManager.getRoot().isLeaf());
		mTreeManager.reload();
	}

	@Subscribe
	public void onLogout(LogoutEvent2 event) {
		mContext.unregister(this);
		mContext.unregister(mTreeManager);
	}

}
