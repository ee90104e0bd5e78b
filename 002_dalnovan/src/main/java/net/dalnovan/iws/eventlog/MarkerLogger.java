package net.dalnovan.iws.eventlog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;

/**
 * Writes incident lines to the "net.dalnovan.incident" logger, tagging each collaboration with
 * its own marker.
 */
final class MarkerLogger {

    private static final Logger logger = LogManager.getLogger("net.dalnovan.incident");
    private final Map<String, Marker> markers = new ConcurrentHashMap<>();

    final void logMarked(String collaborationUuid, String message) {
        // ':' becomes '~' in the marker name, so "a:b" is logged under marker "a~b".
        final String markerName = collaborationUuid.replace(':', '~');

        Marker marker;
        // A concurrent miss may put twice, but MarkerManager returns the same marker for one name,
        // so either put stores the same instance.
        if ((marker = this.markers.get(markerName)) == null) {
            marker = MarkerManager.getMarker(markerName);
            this.markers.put(markerName, marker);
        }

        // Each collaboration is logged under its own marker
        logger.info(marker, message);
    }
}
