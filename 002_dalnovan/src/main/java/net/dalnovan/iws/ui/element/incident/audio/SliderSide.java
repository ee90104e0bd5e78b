/*
 * Names which slider side applies: left, right, or NONE for neither.
 */
package net.dalnovan.iws.ui.element.incident.audio;

public enum SliderSide {
    SLIDER_LEFT,
    SLIDER_RIGHT,
    NONE;

}
