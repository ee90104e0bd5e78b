package net.dalnovan.iws.ui.element.incident.hotbar;

/**
 * Decides whether a clicked hot bar button becomes selected.
 */
public interface HotBarSelectedListener {
    /**
     * buttonState is the button's state before the click. Returning true selects it.
     */
    boolean onSelected(HotBarItem item, ButtonState buttonState);
}
