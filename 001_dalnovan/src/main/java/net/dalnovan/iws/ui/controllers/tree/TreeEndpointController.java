/*
 * Controller for the searchable tree of IWS endpoints. Each edit of the search field stores a
 * lowercased copy of the text and calls rebuildList() from the base class. getEndpointFilter()
 * then turns that text into a filter, or into null when it is empty. The clear button only empties
 * the field and relies on the text listener to rebuild.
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
     * Lowercased search text; null until the field is first edited.
     */
    private String mSearch;

    @FXML
    private TreeView<EdgeTreeItem> endpointTree;

    @FXML
    private TextField treeEndpointSearch;

    @FXML
    private Button clearSearchButton;

    @FXML
    public void initialize() {
        LOGGER.debug("Loading TreeEndpointController");
        endpointTree.setContextMenu(TreeMenuBuilder.createDefaultTreeMenu(endpointTree)); 
        treeEndpointSearch.promptTextProperty().bind(I18N.createStringBinding("label_textfield_hint_search"));
        treeEndpointSearch.textProperty().addListener((observable, oldValue, newValue) -> {
            mSearch = newValue.toLowerCase();
            rebuildList();
        });
        clearSearchButton.setOnAction(event -> {
            LOGGER.debug("Clear endpoint search pressed");
            // Setting empty text fires the listener above, which empties mSearch and rebuilds with
            // a null filter.
            treeEndpointSearch.setText("");
        });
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

    @Override
    EndpointFilter getEndpointFilter() {
        EndpointFilter filter = null;
        // A null or empty search yields a null filter.
        if (!StringUtils.isEmpty(mSearch)) {
            // Applies the ANY matcher to endpoint name, agency and group name, joined with OR so a
            // match on one is enough; for example, typing "Fire" searches all three for "fire".
            filter =
                    new EndpointFilter()
                            .addEndpointNameFilter(mSearch, FilterMatcher.ANY, Operator.OR)
                            .addAgencyFilter(mSearch, FilterMatcher.ANY, Operator.OR)
                            .addGroupNameFilter(mSearch, FilterMatcher.ANY, Operator.OR);
        }
        return filter;
    }
}
