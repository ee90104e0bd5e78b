package net.dalnovan.iws.ui.components;

/**
 * Orientation of a component.
 */
public enum Orientation {

  /**
   * A vertical orientation.
   */
  VERTICAL,

  /**
   * A horizontal orientation.
   */
  HORIZONTAL

}
