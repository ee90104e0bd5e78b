/*
 * A single operation produced by decoding a drag payload, run by calling execute.
 */
package net.dalnovan.iws.ui.controllers.drag;

public interface DragAction {
  void execute();
}
