package net.dalnovan.ffmpeg_controller;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class to check what the current Operating System is. This will be used to
 * perform any necessary OS specific loading.
 */
final class OperatingSystemValidator {

    /**
     * Constructor for OperatingSystemValidator.
     */
    private OperatingSystemValidator() {
        // No impl
    }

    /**
     * Determines if the current OS is Windows.
     * @return true if Windows
     */
    static boolean isWindows() {
        // Substring match on the lowercased name, so "windows 10" contains "win".
        return StringUtils.contains(getOperatingSystem(), "win");
    }

    /**
     * Figures out if the current OS is MacOS.
     * @return true if MacOS
     */
    static boolean isMac() {
        return StringUtils.contains(getOperatingSystem(), "mac");
    }

    /**
     * Determines if the OS is compatible with Unix.
     *
     * @return true if the OS is Unix
     */
    static boolean isUnix() {
        return StringUtils.contains(getOperatingSystem(), "nix")
                || StringUtils.contains(getOperatingSystem(), "nux")
                || StringUtils.contains(getOperatingSystem(), "aix");
    }

    /**
     * Determines if the operating system is Solaris.
     * @return true if Solaris
     */
    static boolean isSolaris() {
        return StringUtils.contains(getOperatingSystem(), "sunos");
    }

    /**
     * Method to check if the Operating system is 64 bit.
     * @return true if the Operating system is 64 bit architecture
     */
    static boolean is64Arch() {

        // A missing os.arch property counts as 64-bit.
        return getArchitecture() == null || getArchitecture().contains("64");
    }

    /**
     * Method to get the Operating System returned as lower case.
     * @return String for what operating system we are currently running
     */
    private static String getOperatingSystem() {
        // A missing os.name gives null, and then every check above returns false.
        return StringUtils.lowerCase(System.getProperty("os.name"));
    }

    private static String getArchitecture() {
        return StringUtils.lowerCase(System.getProperty("os.arch"));
    }
}
