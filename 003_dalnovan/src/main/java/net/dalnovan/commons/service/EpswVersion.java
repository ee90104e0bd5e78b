/*
 * Maps EPSW API version strings to ordinal integers that rise with the version, so versions can be
 * compared numerically.
 */
package net.dalnovan.commons.service;

public final class EpswVersion {

    public static final String CURRENT_SUPPORTED_EPSW_API_VERSION = "1.10";
    public static final int BASE = 0;
    public static final int V1_5 = 1;
    public static final int V1_6 = 2;
    public static final int V1_7 = 3;
    public static final int V1_8 = 4;
    public static final int V1_9 = 5;
    public static final int V1_10 = 6;

    private EpswVersion() {

    }

    /**
     * Matches exact strings only: 1.9 gives 5 and 1.10 gives 6, while null, 1.4, 1.11 or 1.09 all
     * fall back to BASE, 0.
     */
    public static int epswVersionStringToInt(String version) {
        if (version == null) {
            return BASE;
        } else if (version.equals("1.10")) {
            return V1_10;
        } else if (version.equals("1.9")) {
            return V1_9;
        } else if (version.equals("1.8")) {
            return V1_8;
        } else if (version.equals("1.7")) {
            return V1_7;
        } else if (version.equals("1.6")) {
            return V1_6;
        } else if (version.equals("1.5")) {
            return V1_5;
        }
        return BASE;

    }
}
