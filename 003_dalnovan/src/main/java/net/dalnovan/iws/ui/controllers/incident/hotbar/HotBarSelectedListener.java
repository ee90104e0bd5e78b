/*
 * Asked on each click whether the clicked button becomes SELECTED.
 */
package net.dalnovan.iws.ui.controllers.incident.hotbar;

public interface HotBarSelectedListener {
    boolean onSelected(HotBarType type, HotBarButtonState state);
}
