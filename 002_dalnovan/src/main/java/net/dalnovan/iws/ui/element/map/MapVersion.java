/*
 * Process-wide map version holder; setting null stores an empty string, so getVersion never
 * returns null.
 */
package net.dalnovan.iws.ui.element.map;

public final class MapVersion
{
    private static String version = "";

    public static String getVersion()
    {
        return version;
    }

    public static void setVersion(String newVersion)
    {
        if (newVersion == null) {
            version = "";
        } else {
            version = newVersion;
        }
    }
}
