/*
 * Button display states; ON and SELECTED share the on image.
 */
package net.dalnovan.iws.ui.controllers.incident.hotbar;

public enum HotBarButtonState {
    OFF,
    ON,
    SELECTED
}
