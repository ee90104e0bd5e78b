/*
 * Blink callback that flashes the controller's radio button by showing and hiding its graphic, and
 * does nothing while the button or its graphic is absent. Disposing leaves the graphic visible, so
 * a finished blink never leaves it hidden.
 */
package net.dalnovan.iws.ui.element.incident.member;

import net.dalnovan.iws.ui.blink.BlinkListener;

final class MemberRadioListener implements BlinkListener {
    private MemberListItemController controller;

    MemberRadioListener(MemberListItemController controller) {
        this.controller = controller;
    }

    @Override
    public final void turnOn() {
        // The button is read from the controller on every call, so a button replaced after
        // construction is still the one toggled.
        if (controller.mRadioButton != null && controller.mRadioButton.getGraphic() != null) {
            controller.mRadioButton.getGraphic().setVisible(true);
        }
    }

    @Override
    public final void turnOff() {
        if (controller.mRadioButton != null && controller.mRadioButton.getGraphic() != null) {
            controller.mRadioButton.getGraphic().setVisible(false);
        }
    }

    @Override
    public final void dispose() {
        if (controller.mRadioButton != null && controller.mRadioButton.getGraphic() != null) {
            controller.mRadioButton.getGraphic().setVisible(true);
        }
    }
}
