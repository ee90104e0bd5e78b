/*
 * Pushes each new value of the localized new-activity label into the controller's MessageWebView
 * through its package-private field, so the unread-activity text follows locale changes.
 */
package net.dalnovan.iws.ui.element.incident.event;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class NewMessageTextListener implements ChangeListener<String> {
    private ListActivityController controller;

    NewMessageTextListener(ListActivityController controller) {
        this.controller = controller;
    }

    @Override
    public final void changed(ObservableValue observable, String oldValue, String newValue) {
        this.controller.mMessageWebView.setNewMessageText(newValue);
    }

}
