/*
 * Life-cycle states that an expand-bar header blinker can be in.
 */
package net.dalnovan.iws.ui.element.incident;

enum BlinkState {
    OFF,
    ON,
    COMPLETE,
}
