/*
 * Identifies each hot bar button, and is passed to HotBarSelectedListener when a button is
 * clicked.
 */
package net.dalnovan.iws.ui.element.incident.hotbar;

/**
 * The panes a hot bar button can open.
 */
public enum HotBarItem {
    MEMBERS,
    VIDEO,
    MESSAGES,
    FILES
}
