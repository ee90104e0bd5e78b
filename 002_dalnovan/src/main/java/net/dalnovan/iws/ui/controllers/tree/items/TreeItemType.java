/*
 * Lists the kinds of tree node that each item reports through getType.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

public enum TreeItemType {
    ENDPOINT, NAVIGATION, TALKGROUP, SEARCH, FAVORITE, GROUP, PLACEHOLDER
}
