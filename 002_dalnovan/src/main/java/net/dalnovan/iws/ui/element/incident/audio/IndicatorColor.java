/*
 * Colors for the audio indicator, each holding a CSS color value that getColorHex returns.
 */
package net.dalnovan.iws.ui.element.incident.audio;

public enum IndicatorColor {
    RED("#FC0D1B"),
    ORANGE("#FFB400"),
    GREEN("#29FD2F"),
    TRANSPARENT("transparent");

    private final String colorHex;

    IndicatorColor(String hex) {
        colorHex = hex;
    }

    public final String getColorHex() {
        return colorHex;
    }
}
