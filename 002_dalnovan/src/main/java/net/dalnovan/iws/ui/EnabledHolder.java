package net.dalnovan.iws.ui;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Holds one boolean property, initially false, exposed through leftActiveProperty.
 */
public final class EnabledHolder {

    private BooleanProperty enabled = new SimpleBooleanProperty(false);

    public final BooleanProperty leftActiveProperty() { return enabled; }

}
