/*
 * Blink callback that flashes a member row's image by switching between the audio-bar on and off
 * images held statically on MemberListItemController; when the blink is disposed, it asks that
 * controller to refresh its talkers.
 */
package net.dalnovan.iws.ui.element.incident.member;

import javafx.scene.image.ImageView;

import net.dalnovan.iws.ui.blink.BlinkListener;

final class MemberAudioListener implements BlinkListener {
    private MemberListItemController controller;
    private ImageView image;

    MemberAudioListener(MemberListItemController controller, ImageView image) {
        this.controller = controller;
        this.image = image;
    }

    @Override
    public final void turnOn() {
        image.setImage(MemberListItemController.audioBarOnImage);
    }

    @Override
    public final void turnOff() {
        image.setImage(MemberListItemController.audioBarOffImage);
    }

    @Override
    public final void dispose() {
        controller.refreshTalkers();
    }
}
