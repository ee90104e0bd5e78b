/*
 * The DragAction returned for decoded move payloads; running it changes nothing.
 */
package net.dalnovan.iws.ui.controllers.drag;

final class NoOpDragAction implements DragAction {

  @Override
  public final void execute() {
    // Do nothing
  }
}
