/*
 * Immutable holder of four map edges, built once per report and read through package-private
 * getters.
 */
package net.dalnovan.iws.ui.element.map;

/**
 * Visible area of the map in degrees, as last reported by the map page. The empty bounds have
 * zero width and height.
 */
final class ViewportBounds {

    private final double west;
    private final double south;
    private final double east;
    private final double north;

    ViewportBounds() {
        // All four edges are zero, so the width (east minus west) and the height (north minus
        // south) are both zero.
        this(0, 0, 0, 0);
    }

    ViewportBounds(double west, double south, double east, double north) {
        this.west = west;
        this.south = south;
        this.east = east;
        this.north = north;
    }

    double getWest() {
        return west;
    }

    double getSouth() {
        return south;
    }

    double getEast() {
        return east;
    }

    double getNorth() {
        return north;
    }
}
