/*
 * Kinds of tree items; TalkgroupTreeItem reports TALKGROUP.
 */
package net.dalnovan.iws.ui.controllers.tree.items;

public enum TreeType {
    ENDPOINT,
    NAVIGATION,
    TALKGROUP,
    SEARCH,
    FAVORITE,
    GROUP
}
