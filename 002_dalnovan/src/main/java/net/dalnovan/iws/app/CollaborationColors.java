/*
 * Gives each collaboration uuid a color for the session, taken in turn from an eight-color palette
 * unless one is set explicitly. Both methods synchronize on the instance so the map and the
 * palette index change together.
 */
package net.dalnovan.iws.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalnovan.eii.client.data.Collaboration;
import net.dalnovan.iws.storage.RgbColor;

/**
 * Colors of the collaborations, held for the running session. A collaboration without a chosen
 * color gets the next one of the palette, in turn.
 */
final class CollaborationColors {

    /** Color of collaborations the user only sees (visible or limited control). */
    static final RgbColor defaultColor = new RgbColor(166, 166, 166);

    private static final List<RgbColor> PALETTE = new ArrayList<>();

    static {
        PALETTE.add(new RgbColor(75, 175, 0));
        PALETTE.add(new RgbColor(8, 108, 151));
        PALETTE.add(new RgbColor(182, 63, 151));
        PALETTE.add(new RgbColor(242, 154, 45));
        PALETTE.add(new RgbColor(255, 212, 0));
        PALETTE.add(new RgbColor(37, 188, 157));
        PALETTE.add(new RgbColor(204, 51, 0));
        PALETTE.add(new RgbColor(25, 191, 243));
    }

    private final Map<String, RgbColor> colors = new HashMap<>();
    private int nextColor = 0;

    /**
     * The first call for a uuid takes PALETTE[nextColor] and stores it, so later calls return the
     * same color. After the eighth new uuid the index wraps, so the ninth new uuid gets index 0
     * again.
     */
    final synchronized RgbColor colorFor(String collaborationUuid) {
        RgbColor color = colors.get(collaborationUuid);
        if (color == null) {
            color = PALETTE.get(nextColor);
            nextColor = (nextColor + 1) % PALETTE.size();
            colors.put(collaborationUuid, color);
        }
        return color;
    }

    final synchronized void setColor(Collaboration collaboration, RgbColor color) {
        // Overrides any assigned color without advancing nextColor, so the palette order for later
        // collaborations is unchanged.
        colors.put(collaboration.getUuid(), color);
    }
}
