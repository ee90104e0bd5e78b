/*
 * Selectable panels; the map button has no entry and opens a tab.
 */
package net.dalnovan.iws.ui.controllers.incident.hotbar;

public enum HotBarType {
    MEMBERS,
    VIDEO,
    MESSAGES,
    FILES
}
