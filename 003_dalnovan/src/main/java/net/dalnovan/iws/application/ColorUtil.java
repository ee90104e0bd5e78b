/*
 * Converts incident colors to JavaFX colors and JavaFX colors to hex strings, and picks
 * contrasting text or shaded variants by brightness and perceived luminance.
 */
package net.dalnovan.iws.application;

import javafx.scene.paint.Color;

import net.dalnovan.iws_desktop_context.context.extra.IncidentColor;

public final class ColorUtil {
    private static final double DEFAULT_COLOR_DEVIATION = 0.2;

    private ColorUtil() {
    }

    /**
     * Each channel in 0..1 is scaled to 0..255 and truncated, so 0.5 gives 127, written as 7F.
     */
    public static String colorToHex(Color color) {
        return String.format("#%02X%02X%02X",
                (int) (color.getRed() * 255),
                (int) (color.getGreen() * 255),
                (int) (color.getBlue() * 255));
    }

    public static Color color(IncidentColor incidentColor) {
        if (incidentColor == null)
            return Color.rgb(0, 0, 0);
        return Color.rgb(
                        incidentColor.getRed(),
                        incidentColor.getGreen(),
                        incidentColor.getBlue()
        );
    }

    public static Color generateColorDeviation(double deviationValue, Color color) {
        if (deviationValue > .5) {
            throw new IllegalArgumentException("deviationValue must be less than 0.5 (50%)");
        }

        final double brightness = color.getBrightness();

        final double adjustedBrightness;
        // Bright colors get darker and dark ones lighter, so a deviation between 0 and 0.5 keeps
        // the result within 0..1. At the default 0.2, brightness 0.8 becomes 0.6 and 0.3 becomes
        // 0.5.
        if (brightness > .5) {
            adjustedBrightness = brightness - deviationValue;
        } else {
            adjustedBrightness = brightness + deviationValue;
        }

        return Color.hsb(
                color.getHue(),
                color.getSaturation(),
                adjustedBrightness
        );
    }

    public static Color generateColorDeviation(Color color) {
        return generateColorDeviation(DEFAULT_COLOR_DEVIATION, color);
    }

    /**
     * Returns a bare color name, black or white, chosen by useDark.
     */
    public static String generateTextStyle(Color color) {
        String textColor;
        if (useDark(color))
            textColor = "black";
        else
            textColor = "white";
        return textColor;
    }

    public static boolean useDark(IncidentColor color){
        return useDark(Color.rgb(
                color.getRed(),
                color.getGreen(),
                color.getBlue()));
    }

    public static boolean useDark(Color color)
    {
        long tuneValue = 150;
        // Weighted luminance on a 0..255 scale. White scores 255 and gets dark text, while pure
        // red scores about 76 and gets light text.
        return color.getRed() * 255 * 0.299 + color.getGreen() * 255 * 0.587 + color.getBlue() * 255 * 0.114 > tuneValue;
    }

}
