/*
 * Controller for the searchable tab of all IWS endpoints. Each edit of the search field lowercases
 * the text, stores it in mSearch and calls rebuildList. getEndpointFilter then turns that text
 * into a filter, and the clear button empties the field, which removes the filter through the same
 * path. The overrides give the base class this tree view, the IWS endpoint type and the id
 * "all_endpoints".
 */
package net.dalnovan.iws.ui.controllers.tree;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeView;

import net.dalnovan.commons.dao.EndpointFilter;
import net.dalnovan.commons.dao.FilterMatcher;
import net.dalnovan.commons.dao.Operator;
import net.dalnovan.commons.data.Endpoint;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.controllers.tree.items.EdgeTreeItem;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TreeEndpointController extends BaseEndpointTree {

    private Logger LOGGER = LogManager.getLogger(TreeEndpointController.class);

    /**
     * Null until the first edit and lowercased after that; getEndpointFilter reads it on each
     * rebuild.
     */
    private String mSearch;
    @FXML
    private TreeView<EdgeTreeItem> endpointTree;
    @FXML
    private TextField treeEndpointSearch;
    @FXML
    private Button clearSearchButton;
    @FXML private LeftHamburgerTreeHeaderController leftHamburgerTreeHeaderController;

    @FXML
    public void initialize() {
        LOGGER.debug("Loading TreeEndpointController");
        endpointTree.setContextMenu(TreeMenuBuilder.createDefaultTreeMenu(endpointTree));
        treeEndpointSearch.promptTextProperty().bind(I18N.createStringBinding("label_textfield_hint_search"));
        // The list is rebuilt on every change of the text, one character at a time, not on a
        // submit.
        treeEndpointSearch.textProperty().addListener((observable, oldValue, newValue) -> {
            mSearch = newValue.toLowerCase();
            rebuildList();
        });
        clearSearchButton.setOnAction(action -> {
            LOGGER.debug("Clear endpoint search pressed");
            // Setting the text to "" goes through the text listener above, so mSearch becomes ""
            // and the list is rebuilt without a filter.
            treeEndpointSearch.setText("");
        });
        leftHamburgerTreeHeaderController.textProperty().bind(I18N.createStringBinding("left_tab_all_iws_caps"));
        super.init();
    }

    @Override
    Logger getLogger() {
        return LOGGER;
    }

    @Override
    TreeView<EdgeTreeItem> getTreeView() {
        return endpointTree;
    }

    @Override
    Endpoint.Type getEndpointType() {
        return Endpoint.Type.IWS;
    }

    @Override
    String getUniqueTreeId() {
        return "all_endpoints";
    }

    /**
     * Returns null when the search is null or empty. Otherwise the three conditions are joined
     * with OR and ANY matching, so the search "fire" keeps an endpoint whose name, agency or group
     * name matches "fire".
     */
    @Override
    EndpointFilter getEndpointFilter() {
        EndpointFilter filter = null;
        if (!StringUtils.isEmpty(mSearch)) {
            filter = new EndpointFilter().addEndpointNameFilter(mSearch, FilterMatcher.ANY, Operator.OR)
                    .addAgencyFilter(mSearch, FilterMatcher.ANY, Operator.OR)
                    .addGroupNameFilter(mSearch, FilterMatcher.ANY, Operator.OR);
        }

        return filter;
    }

}
