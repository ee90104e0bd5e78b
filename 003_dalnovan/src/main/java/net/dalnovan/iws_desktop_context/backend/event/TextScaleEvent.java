/*
 * Immutable event holding a text scale factor as a double, with no range check and identity-based
 * equality.
 */
package net.dalnovan.iws_desktop_context.backend.event;

public class TextScaleEvent implements Event {

    private final double mScale;

    public TextScaleEvent(double scale) {
        mScale = scale;
    }

    public double getScale() {
        return mScale;
    }

    @Override
    public EventType getEventType() {
        return EventType.TextScaleEvent;
    }
}
