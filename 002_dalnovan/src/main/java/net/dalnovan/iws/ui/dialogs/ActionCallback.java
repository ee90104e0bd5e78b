/*
 * Single no-argument callback; ToastDialog implements it to close itself.
 */
package net.dalnovan.iws.ui.dialogs;

public interface ActionCallback {
  void execute();
}
