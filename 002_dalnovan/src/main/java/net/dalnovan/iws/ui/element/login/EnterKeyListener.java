/*
 * Lets a controller switch the Enter-key login shortcut on or off.
 */
package net.dalnovan.iws.ui.element.login;

public interface EnterKeyListener {
  void setKeyListening(final boolean state);
}
