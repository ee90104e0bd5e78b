/*
 * Declares no members, so implementing it adds only the type itself.
 */
package net.dalnovan.iws.ui.controllers.tree.selector;

public interface SelectionMarker {
}
