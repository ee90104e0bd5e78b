/*
 * Button states; HotBarController maps each to one style class and dims OFF.
 */
package net.dalnovan.iws.ui.element.incident.hotbar;

/**
 * Visual state of a hot bar button. SELECTED marks the item whose pane is showing.
 */
public enum ButtonState {
    OFF,
    ON,
    SELECTED
}
