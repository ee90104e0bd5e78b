/*
 * Single-constant enum; NewIncidentDialog prints the constant in its debug log.
 */
package net.dalnovan.iws.ui.dialogs;

public enum CollaborationKind {
  COLLABORATION(0);

  CollaborationKind(int value) {
  }
}
