/*
 * Kinds of entry a NavigationNode can report from getType.
 */
package net.dalnovan.commons.data;

public enum NodeType {
    IWS,
    CHAN,
    NAV,

    FAVORITE,
    FAVORITE_AGENCY
}
