/*
 * Controls the resources tab: a SelectorTreeController over the RESOURCE selector type, with a
 * view context menu, a localized header and the zoom level as the text scale. Unlike the endpoint
 * tab, it restores no saved path; it simply reloads the tree once it is registered. The controller
 * and its tree manager register with the ApplicationContext and are unregistered on LogoutEvent2.
 */
package net.dalnovan.iws.ui.controllers.tree;

import javafx.fxml.FXML;
import javafx.scene.control.TreeView;

import net.dalnovan.eii.client.data.SelectorType;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;
import net.dalnovan.iws.ui.controllers.tree.selector.SelectorTreeController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class TreeResourcesController {

	private static final Logger LOGGER = LogManager.getLogger(TreeResourcesController.class);

	private static final String TREE_ID = "endpoint_resources";

	@FXML private LeftHamburgerTreeHeaderController leftHamburgerTreeHeaderController;
	@FXML private TreeView<TreeItemData> resourceTree;

	private ApplicationContext mContext;
	private SelectorTreeController mTreeManager;

	@FXML
	public void initialize() {
		LOGGER.debug("Loading TreeResourceController");
		mContext = ApplicationContext.getInstance();
		resourceTree.setContextMenu(TreeContextMenus.buildViewContextMenu(resourceTree));
		leftHamburgerTreeHeaderController.textProperty().bind(LocaleManager.bindMessage("left_tab_my_resources_caps"));
		mTreeManager = new SelectorTreeController(TREE_ID, resourceTree, SelectorType.RESOURCE);
		mTreeManager.setTextScale(mContext.getZoomLevel());
		mContext.register(this);
		mContext.register(mTreeManager);
		// Called last, after the manager and this controller are registered.
		mTreeManager.reload();
	}

	@Subscribe
	public void onLogout(LogoutEvent2 event) {
		mContext.unregister(this);
		mContext.unregister(mTreeManager);
	}
}
