/*
 * Action the viewport scheduler runs once map movement settles.
 */
package net.dalnovan.iws.ui.element.map;

interface ViewportAction {
    void doAction();
}
