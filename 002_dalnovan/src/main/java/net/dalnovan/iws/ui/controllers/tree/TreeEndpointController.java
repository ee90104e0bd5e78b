/*
 * Controls the all-endpoints identity tree tab. It builds a SelectorTreeController over the
 * TreeView and wires up search filtering, clear and home buttons, an empty-results label and the
 * localized header. At startup it reopens the path saved under TREE_ID, or else the user's home
 * path from the entry response, by way of TreeNavigator. The path of the selected item is saved
 * again after each selection change and after each navigation ends. IdentitySearchEvent results
 * become a filter predicate on the tree, and logout unregisters both this controller and its tree
 * manager.
 */
package net.dalnovan.iws.ui.controllers.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import net.dalnovan.eii.client.data.SelectorType;
import net.dalnovan.eii.client.event.selector.BaseSearchEvent;
import net.dalnovan.eii.client.event.selector.IdentitySearchEvent;
import net.dalnovan.iws.app.ApplicationContext;
import net.dalnovan.iws.events.LogoutEvent2;
import net.dalnovan.iws.preferences.SelectorPath;
import net.dalnovan.iws.ui.FxUtils;
import net.dalnovan.iws.ui.LocaleManager;
import net.dalnovan.iws.ui.controllers.SuggestionTextField;
import net.dalnovan.iws.ui.controllers.tree.components.TreeItemData;
import net.dalnovan.iws.ui.controllers.tree.items.TreeItemType;
import net.dalnovan.iws.ui.controllers.tree.selector.SelectorTreeController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class TreeEndpointController {

	/**
	 * The logger is package-private because TreeNavigator logs its final scroll target through it.
	 */
	static final Logger LOGGER = LogManager.getLogger(TreeEndpointController.class);

	/**
	 * Used both as the tree manager's id and as the settings key for the saved tree path.
	 */
	private static final String TREE_ID = "all_endpoints";

	@FXML private LeftHamburgerTreeHeaderController leftHamburgerTreeHeaderController;
	@FXML private TreeView<TreeItemData> endpointTree;
	@FXML private SuggestionTextField treeEndpointSearch;
	@FXML private Button clearSearchButton;
	@FXML private Button homeButton;
	@FXML private Label treeEmptyLabel;

	private ApplicationContext mContext;
	private SelectorTreeController mTreeManager;

	@FXML
	public void initialize() {
		LOGGER.debug("Loading TreeEndpointController");
		mContext = ApplicationContext.getInstance();
		mTreeManager = new SelectorTreeController(TREE_ID, endpointTree, SelectorType.IDENTITY);
		mTreeManager.setTextScale(mContext.getZoomLevel());
		mContext.register(this);
		mContext.register(mTreeManager);
        endpointTree.setContextMenu(TreeContextMenus.buildViewContextMenu(endpointTree));
		treeEndpointSearch.promptTextProperty().bind(LocaleManager.bindMessage("label_textfield_hint_search"));
		// Non-empty text sets no filter here; the filter comes from onSearchResults. Emptying the
		// field by hand drops the filter.
		treeEndpointSearch.setTextEditListener((oldText, newText) -> {
			if (newText==null || newText.isEmpty()) {
				mTreeManager.setFilter(null);
			}
		});
		clearSearchButton.setOnAction(event -> {
			LOGGER.debug("Clear endpoint search pressed");
            treeEndpointSearch.clearSearch();
			mTreeManager.setFilter(null);
		});
		leftHamburgerTreeHeaderController.textProperty().bind(LocaleManager.bindMessage("left_tab_all_iws_caps"));
		treeEmptyLabel.textProperty().bind(LocaleManager.bindMessage("label_no_search_results"));
		// The listener only fires on changes, so the initial visibility is set just after it.
		mTreeManager.getRoot().leafProperty().addListener((observable, oldValue, newValue) -> {
			treeEmptyLabel.setVisible(mTreeManager.getRoot().isLeaf());
		});
		treeEmptyLabel.setVisible(mTreeManager.getRoot().isLeaf());
		Tooltip tooltip = new Tooltip();
		tooltip.textProperty().bind(LocaleManager.bindMessage("button_home"));
		homeButton.setTooltip(tooltip);
		homeButton.setOnAction(event -> {
			LOGGER.debug("'home' is clicked on ALL IWS list");
			navigateTree(getMyHomePath());
		});
		// Runs last, once the tree manager exists and is registered, since navigation goes through
		// it.
		prepareTreePath();
	}

	@Subscribe
	public void onSearchResults(IdentitySearchEvent event) {
		// A failed search leaves the current filter in place.
		if (event.hasError()) {
			return;
		}
		FxUtils.runLater(()->
			mTreeManager.setFilter((item, data) -> {
				BaseSearchEvent.Level level = event.getFilterSet().get(data.getUuid());
				if (data.isLeaf() && level==null) {
					// Marked as exact match?
					String myUuid = item.getValue()==null ? "" : item.getValue().getUuid();
					if (event.getFilterSet().get(myUuid) == BaseSearchEvent.Level.EXACT_MATCH) {
						return true;
					}
					return false;
				}
				if (level != null) {
					return true;
				}
				return false;
			})
		);
	}

	@Subscribe
	public void onLogout(LogoutEvent2 event) {
		mContext.unregister(this);
		mContext.unregister(mTreeManager);
	}

	private void prepareTreePath() {
		// The saved list is assumed non-null; an empty list means nothing was saved, and home is
		// used instead.
		List<SelectorPath> myPath = mContext.getSettings().getTreePath(TREE_ID);
		if (myPath.size()==0) {
			myPath = getMyHomePath();
		}
		// Added before navigateTree, so selections made during the navigation are also saved. Each
		// save is posted through FxUtils.runLater.
		mTreeManager.getLoader().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			FxUtils.runLater(() -> saveTreePath(newValue));
		});
		navigateTree(myPath);
	}

	private List<SelectorPath> getMyHomePath() {
		// Each uuid in the entry response's selector path becomes a non-leaf SelectorPath, in the
		// same order.
		return mContext.getClientSession().getClientAuth().getEntryResponse()
				.getSelectorPath().stream()
				.map(uuid -> new SelectorPath(uuid, false))
				.collect(Collectors.toList());
	}

	private void navigateTree(List<SelectorPath> myPath) {
		// Each call makes a fresh navigator, whose constructor already disposes the tree manager
		// and arms its timeout. When it finishes, whatever ended up selected is saved.
		TreeNavigator navigator = new TreeNavigator(mContext, mTreeManager, SelectorType.IDENTITY, myPath);
		navigator.setOnComplete(() -> saveTreePath(mTreeManager.getLoader().selectedItemProperty().get())).navigate();
	}

	private void saveTreePath(TreeItem<TreeItemData> newValue) {
		// A cleared selection is not saved, so the last stored path survives.
		if (newValue==null) return;
		List<SelectorPath> path = new ArrayList<>();
		buildPath(path, newValue);
		LOGGER.trace("Saving treeview path: {}", path);
		mContext.getSettings().setTreePath(TREE_ID, path);
	}

	/**
	 * Recurses to the top before appending, so entries come out root first. It stops at an item
	 * with no value, and placeholder items add nothing. Example: a valueless root, then A, then a
	 * placeholder, then B gives [A, B].
	 */
	private void buildPath(List<SelectorPath> path, TreeItem<TreeItemData> item) {
		if (item == null || item.getValue()==null) return;
		buildPath(path, item.getParent());
		if (item.getValue().getType() != TreeItemType.PLACEHOLDER) {
			path.add(new SelectorPath(
					item.getValue().getUuid(),
					item.getValue().isLeaf()));
		}
	}

}
