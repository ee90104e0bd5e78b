package net.dalnovan.iws_desktop_context.context;

import org.apache.commons.lang3.StringUtils;

/**
 * Used to determine the operating system and architecture.
 */
public final class OSValidator {

    private OSValidator() {

    }

    /**
     * Indicates whether the current operating system is Windows.
     * @return {@code true} if the operating system is Windows, {@code false} otherwise
     */
    public static boolean isWindows() {
        // Matches any lowercased os.name that contains "win", so a name like "darwin" also counts
        // as Windows.
        return StringUtils.contains(getOperatingSystem(), "win");
    }

    /**
     * Indicates whether the current operating system is MacOS.
     * @return {@code true} if the operating system is MacOS, {@code false} otherwise
     */
    public static boolean isMac() {
        return StringUtils.contains(getOperatingSystem(), "mac");
    }

    /**
     * Indicates whether the current operating system is Unix-like (Unix, Linux or AIX).
     * @return {@code true} if the operating system is Unix-like, {@code false} otherwise
     */
    public static boolean isUnix() {
        // Reads os.name up to three times; "nix", "nux" and "aix" cover Unix, Linux and AIX names.
        return StringUtils.contains(getOperatingSystem(), "nix") ||
                StringUtils.contains(getOperatingSystem(), "nux") ||
                StringUtils.contains(getOperatingSystem(), "aix");
    }

    /**
     * Indicates whether the current operating system is Solaris.
     * @return {@code true} if the operating system is Solaris, {@code false} otherwise
     */
    public static boolean isSolaris() {
        return StringUtils.contains(getOperatingSystem(), "sunos");
    }

    /**
     * Indicates whether the current architecture is 64-bit.
     * @return {@code true} if the architecture is 64-bit or unknown
     */
    public static boolean is64Arch() {
        // A missing os.arch counts as 64-bit. "amd64", "x86_64" and "aarch64" match, while "x86"
        // does not.
        return getArchitecture() == null || getArchitecture().contains("64");
    }

    /**
     * Returns the current operating system.
     * @return the current operating system.
     */
    private static String getOperatingSystem() {
        // Lowercased so the lowercase substrings above can match. An unset os.name yields null,
        // and StringUtils.contains then returns false for every isX check.
        return StringUtils.lowerCase(System.getProperty("os.name"));
    }

    /**
     * Returns the architecture of the system.
     * @return the architecture of the system.
     */
    private static String getArchitecture() {
        return StringUtils.lowerCase(System.getProperty("os.arch"));
    }
}
