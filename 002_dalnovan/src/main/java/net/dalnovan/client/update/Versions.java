package net.dalnovan.client.update;

import java.util.Arrays;
import java.util.Objects;

import org.slf4j.LoggerFactory;

/**
 * A version is of the form w.x.y.z where each part is an integer.
 */
public final class Versions {

    /**
     * Exactly four parts are required; "6.1.0" and "6.1.0.0.0" are both rejected.
     */
    private static final int VERSION_LENGTH = 4;
    private static final String VERSION_SPLITTER = "\\.";

    private Versions() {
    }

    /**
     * Compare the numbers of <code>ver1</code> with <code>ver2</code>
     * with the same index. e.g. compare(6.1.0.0,6.1.0.0) == 0.
     *
     * @param ver1 first version.
     * @param ver2 second version.
     * @return <code>0</code> when equal <br>
     * <code>&lt; 0</code> when the value of <code>ver1</code> is smaller than <code>ver2</code>
     * <br>
     * <code>&gt; 0</code> when the value of <code>ver1</code> is greater than <code>ver2</code>
     */
    public static int compare(String ver1, String ver2) {
        int[] parts1 = splitParts(ver1);
        int[] parts2 = splitParts(ver2);

        int val;
        for (int i = 0; i < VERSION_LENGTH; i++) {
            if ((val = parts1[i] - parts2[i]) != 0) {
                return val;
            }
        }
        return 0;
    }

    /**
     * Check if both version strings are the same.
     *
     * @param v1 first version.
     * @param v2 second version.
     * @return <code>true</code> both string represent the same version
     */
    public static boolean areEqual(String v1, String v2) {
        try {
            int[] parts1 = splitParts(v1);
            int[] parts2 = splitParts(v2);

            for (int i = 0; i < VERSION_LENGTH; i++) {
                if (parts1[i] != parts2[i]) {
                    return false;
                }
            }
            return true;
        } catch (IllegalArgumentException ie) {
            // If either string is not w.x.y.z, equality falls back to an exact string match, so
            // two nulls are equal.
            return Objects.equals(v1, v2);
        }
    }

    /**
     * Compute the hashcode of a version.
     *
     * @param version a version
     * @return a hashcode
     */
    public static int hash(String version) {
        try {
            int[] parts = splitParts(version);
            return Arrays.hashCode(parts);
        } catch (IllegalArgumentException ie) {
            return Objects.hash(version);
        }
    }

    /**
     * Validate a version string.
     *
     * @param version a string
     * @return <code>true</code> if valid else <code>false</code>
     */
    public static boolean isValid(String version) {
        try {
            splitParts(version);
            return true;
        } catch (IllegalArgumentException iae) {
            LoggerFactory.getLogger(Versions.class).error("Invalid version", iae);
        }
        return false;
    }

    private static int[] splitParts(String version) {
        if (version == null) {
            throw new IllegalArgumentException("null");
        }
        // split drops trailing empty strings, so "6.1.0." yields three parts and is rejected.
        String[] parts = version.split(VERSION_SPLITTER);
        if (parts.length != VERSION_LENGTH) {
            throw new IllegalArgumentException(version + " is not of form w.x.y.z");
        }
        int[] ret = new int[VERSION_LENGTH];
        for (int i = 0; i < VERSION_LENGTH; i++) {
            // parseInt throws NumberFormatException for non-numeric parts. That is a subclass of
            // IllegalArgumentException, so the callers' catches cover it too.
            ret[i] = Integer.parseInt(parts[i], 10);
        }
        return ret;
    }
}
