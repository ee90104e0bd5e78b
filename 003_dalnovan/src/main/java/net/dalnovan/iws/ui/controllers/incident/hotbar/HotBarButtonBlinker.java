/*
 * Relays blink callbacks to one button controller: each blink-on shows the notification badge
 * style, while blink-off and blink completion both restore the state-based default style.
 */
package net.dalnovan.iws.ui.controllers.incident.hotbar;

import net.dalnovan.iws.ui.blinker.BlinkerListener;

class HotBarButtonBlinker implements BlinkerListener {

    private final HotBarButtonController mController;

    public HotBarButtonBlinker(HotBarButtonController controller) {
        mController = controller;
    }

    @Override
    public void onBlinkOn() {
        mController.notificationStyle();
    }

    @Override
    public void onBlinkOff() {
        mController.defaultStyle();
    }

    @Override
    public void onBlinkComplete() {
        mController.defaultStyle();
    }
}
