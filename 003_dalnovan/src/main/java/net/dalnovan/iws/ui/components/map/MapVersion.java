package net.dalnovan.iws.ui.components.map;

public final class MapVersion {

    /**
     * Never null: it starts empty, and setVersion turns null into an empty string.
     */
    private static String sVersion = "";

    private MapVersion() {
    }

    /**
     * Get the map version
     *
     * @return the version, or an empty string if it has not been set.
     */
    public static String getVersion() {
        return sVersion;
    }

    /**
     * Set the map version
     *
     * @param version The map version. If null, the version will be set to an empty string.
     */
    public static void setVersion(String version) {
        if (version == null) {
            sVersion = "";
        } else {
            sVersion = version;
        }
    }
}
