/*
 * Pairs a node with its controller; both final fields are set once in the constructor and returned
 * unchanged by the getters.
 */
package net.dalnovan.iws.ui.components;

public class Widget<N, C> {

  private final N mNode;
  private final C mController;

  public Widget(N element, C controller) {
    mNode = element;
    mController = controller;
  }

  public N getNode() {
    return mNode;
  }

  public C getController() {
    return mController;
  }
}
