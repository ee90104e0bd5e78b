package net.dalnovan.iws.ui;

import java.util.List;

import javafx.scene.paint.Color;

import net.dalnovan.eii.client.data.Presence;
import net.dalnovan.eii.client.data.SelectorType;
import net.dalnovan.eii.client.data.Status;
import net.dalnovan.iws.storage.RgbColor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Shared color and style helpers: hex conversion, contrast-text decisions,
 * colour conversion and status indicator selection.
 */
public final class ColorStyles {

    private static final Logger logger = LogManager.getLogger(ColorStyles.class);

    private ColorStyles() { }

    /** A JavaFX Color → uppercase #RRGGBB hex string (for style attributes). */
    public static String toHex(Color c) {
        // Each 0–1 channel is scaled to 0–255 and truncated. For example, 0.5 gives 127.5, which
        // becomes 127, written "7F".
        return String.format("#%02X%02X%02X",
                (int) (c.getRed() * 255),
                (int) (c.getGreen() * 255),
                (int) (c.getBlue() * 255));
    }

    public static String toHex(RgbColor rgb) {
        return toHex(toColor(rgb));
    }

    public static Color toColor(RgbColor rgb) {
        // A null color maps to black instead of failing.
        if (rgb == null) {
            return Color.rgb(0, 0, 0);
        }
        return Color.rgb(rgb.getRed(), rgb.getGreen(), rgb.getBlue());
    }

    /**
     * Shift a colour's HSB brightness by a fixed step: darker for bright colours,
     * lighter for dark ones.
     */
    public static Color darken(Color color) {
        double step = 0.2;
        double b = color.getBrightness();
        // A brightness above 0.5 drops by 0.2 and anything else rises by 0.2, e.g. 0.8 gives 0.6
        // and 0.5 gives 0.7. The result stays within 0.3–0.7 of the input side, so it never leaves
        // the 0–1 range.
        double nb = b > 0.5 ? b - step : b + step;
        return Color.hsb(color.getHue(), color.getSaturation(), nb);
    }

    /**
     * Pick a readable text colour (white or black) for the given fill colour using
     * a perceptual brightness threshold.
     */
    public static String contrastTextColor(Color c) {
        return isLight(c)
                ? "black"
                : "white";
    }

    public static boolean isLight(RgbColor color) {
        // There is no null check here, unlike toColor.
        return isLight(Color.rgb(color.getRed(), color.getGreen(), color.getBlue()));
    }

    public static boolean isLight(Color c) {
        double r = c.getRed() * 255.0;
        double g = c.getGreen() * 255.0;
        double b = c.getBlue() * 255.0;
        // Rec. 601 luma weights on a 0–255 scale, compared against 150. Pure green gives 0.587 ×
        // 255 ≈ 149.7, which is not light, so white text is chosen.
        double y = (r * 0.299) + (g * 0.587) + (b * 0.114);
        return y > 150;
    }

    /**
     * Best (highest) presence status across a source's presences → CSS style class.
     *   ONLINE/BUSY         → status-green
     *   LISTENING/AVAILABLE → status-orange
     *   otherwise           → status-red if a Resource, else status-none
     */
    public static String statusStyleClass(SelectorType type, List<Presence> presences) {
        // This relies on Status declaration order, where a higher ordinal means a better status.
        // Starting at OFFLINE means an empty list, or one with only null entries, falls to the
        // default branch.
        Status best = Status.OFFLINE;
        for (Presence p : presences) {
            if (p != null && p.getStatus() != null
                    && p.getStatus().ordinal() > best.ordinal()) {
                best = p.getStatus();
            }
        }
        return switch (best) {
            case ONLINE, BUSY -> "status-green";
            case LISTENING, AVAILABLE -> "status-orange";
            default -> type == SelectorType.RESOURCE ? "status-red" : "status-none";
        };
    }

    /**
     * Returns 0 if any presence is available, otherwise Integer.MAX_VALUE.
     */
    public static int availabilityRank(List<Presence> presences) {
        // Entries and their statuses must be non-null, because switching on a null status throws.
        // The first available presence returns immediately. An empty list, or one with nothing
        // available, yields MAX_VALUE so those entries sort after available ones.
        for (Presence p : presences) {
            switch (p.getStatus()) {
                case ONLINE:
                case BUSY:
                case LISTENING:
                case AVAILABLE:
                    return 0; // online
                case OFFLINE:
                case LOGGED_OFF:
                    break;
                default:
                    logger.trace("Unsupported presence level {}", p.getStatus());
                    break;
            }
        }

        return Integer.MAX_VALUE;
    }
}
