/*
 * Names the two modes the update button can be configured for: map or application.
 */
package net.dalnovan.iws.ui.controllers.button;

enum UpdateButtonStyle {
  MAP,
  APP
}
