/*
 * Holds one shared observable boolean, false at start, that UI code can bind to or set through its
 * property accessor.
 */
package net.dalnovan.iws.ui.service;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * UiInfoService holds the current state of UI elements.
 */
public class UiInfoService {
  private BooleanProperty leftActiveIncidentSelectedProperty = new SimpleBooleanProperty(false);

  public BooleanProperty leftActiveIncidentSelectedProperty() {
    return leftActiveIncidentSelectedProperty;
  }
}
