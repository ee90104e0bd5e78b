/*
 * Classifies the host by substring tests on the lower-cased os.name and os.arch system properties.
 */
package net.dalnovan.vpn_controller;

import org.apache.commons.lang3.StringUtils;

final class OperatingSystemValidator {

    private OperatingSystemValidator() {}

    static boolean isWindows() {
        return StringUtils.contains(getOperatingSystem(), "win");
    }

    static boolean isMac() {
        return StringUtils.contains(getOperatingSystem(), "mac");
    }

    static boolean isUnix() {
        // Any of three substrings counts, e.g. "linux" matches on "nux".
        return StringUtils.contains(getOperatingSystem(), "nix") || StringUtils.contains(getOperatingSystem(), "nux") ||
                StringUtils.contains(getOperatingSystem(), "aix");
    }

    static boolean isSolaris() {
        return StringUtils.contains(getOperatingSystem(), "sunos");
    }

    static boolean is64Arch() {
        // A missing os.arch counts as 64-bit; otherwise e.g. "amd64" or "x86_64" matches on "64".
        return getArchitecture() == null || getArchitecture().contains("64");
    }

    private static String getOperatingSystem() {
        // StringUtils passes a missing property through as null, and contains then yields false.
        return StringUtils.lowerCase(System.getProperty("os.name"));
    }

    private static String getArchitecture() {
        return StringUtils.lowerCase(System.getProperty("os.arch"));
    }
}
