/*
 * Keeps the change list shown by UpdateAvailableController in step with the selected version radio
 * button. Each toggle's user data must be an UpdateCandidate, or the cast throws.
 */
package net.dalnovan.iws.ui.dialogs.update;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

import net.dalnovan.client.update.UpdateCandidate;

final class ChannelChangeListener implements ChangeListener<Toggle> {

    private ToggleGroup group;
    private UpdateAvailableController controller;

    ChannelChangeListener(UpdateAvailableController controller, ToggleGroup group) {
        this.controller = controller;
        this.group = group;
    }

    @Override
    public final void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
        // When the selection is cleared, the changes shown last are left in place.
        if (group.getSelectedToggle() != null) {
            controller.displayChanges((UpdateCandidate) group.getSelectedToggle().getUserData());
        }
    }
}
