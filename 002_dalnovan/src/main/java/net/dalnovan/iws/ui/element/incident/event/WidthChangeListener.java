/*
 * A number change listener with an empty callback; ListActivityController attaches it to its
 * root's width, so resizing triggers nothing.
 */
package net.dalnovan.iws.ui.element.incident.event;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class WidthChangeListener implements ChangeListener<Number> {

    @Override
    public final void changed(ObservableValue observable, Number oldValue, Number newValue) {
        // width changes are ignored
    }
}
