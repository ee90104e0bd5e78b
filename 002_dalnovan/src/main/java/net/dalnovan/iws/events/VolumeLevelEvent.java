/*
 * Carries one double level, stored without clamping or a range check.
 */
package net.dalnovan.iws.events;

public class VolumeLevelEvent {
    private final double level;

    public VolumeLevelEvent(double level) {
        this.level = level;
    }

    public final double getLevel() {
        return level;
    }
}
