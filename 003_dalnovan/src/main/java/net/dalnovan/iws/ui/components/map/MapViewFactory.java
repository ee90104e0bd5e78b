package net.dalnovan.iws.ui.components.map;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.ui.SystemArgs;
import net.dalnovan.iws_desktop_context.context.EdgeContext;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

public final class MapViewFactory {

    private MapViewFactory() {
    }

    /**
     * Defaults to the non-legacy view when no SystemArgs is registered in the ApplicationContext.
     */
    private static boolean isLegacy() {
        boolean legacy = false;
        SystemArgs systemArgs = ApplicationContext.get(SystemArgs.class);
        if (systemArgs != null) {
            legacy = systemArgs.isLegacyWebBrowser();
        }
        return legacy;
    }

    /**
     * Creates a MapView for the given edge context.
     *
     * @param edgeContext The edge context of the IWS
     * @return A MapView
     */
    public static MapView create(EdgeContext edgeContext) {
        // The legacy flag is read on every call, so views created at different times can be of
        // different kinds if SystemArgs changes.
        MapView mapView;
        if (isLegacy()) {
            mapView = new LegacyMapView(edgeContext);
        } else {
            mapView = new DefaultMapView(edgeContext);
        }
        return mapView;
    }

    /**
     * Creates a MapView that shows only incident members.
     *
     * @param incidentContext The incident context to only show incident members.
     * @return A MapView
     */
    public static MapView create(IncidentContext incidentContext) {
        MapView mapView;
        if (isLegacy()) {
            mapView = new LegacyMapView(incidentContext);
        } else {
            mapView = new DefaultMapView(incidentContext);
        }
        return mapView;
    }
}
