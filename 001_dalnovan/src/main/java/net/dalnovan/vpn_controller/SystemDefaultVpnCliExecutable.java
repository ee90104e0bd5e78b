/*
 * Looks up the default VPN CLI executable paths and file name for the host in the default_vpn_cli
 * resource bundle, picking keys through OperatingSystemValidator with Windows checked before Mac.
 */
package net.dalnovan.vpn_controller;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Internal mapping to system default VPN CLI paths
 */
final class SystemDefaultVpnCliExecutable {
    /**
     * Loaded once at class initialisation; a missing bundle or key throws
     * MissingResourceException.
     */
    private static final ResourceBundle VPN_CLI_EXECUTABLE_BUNDLE = ResourceBundle.getBundle("default_vpn_cli");

    private SystemDefaultVpnCliExecutable() {}

    static List<String> getPaths() {
        List<String> pathList = new ArrayList<String>();
        if (OperatingSystemValidator.isWindows()) {
            // Windows gets two candidates in this order; other systems get an empty list.
            pathList.add(VPN_CLI_EXECUTABLE_BUNDLE.getString("WIN_CISCO_EXE_86"));
            pathList.add(VPN_CLI_EXECUTABLE_BUNDLE.getString("WIN_CISCO_EXE"));
        } else if (OperatingSystemValidator.isMac()) {
            pathList.add(VPN_CLI_EXECUTABLE_BUNDLE.getString("MAC_CISCO_EXE"));
        }
        return pathList;
    }

    static String getName() {
        String name = "";
        if (OperatingSystemValidator.isWindows()) {
            name = VPN_CLI_EXECUTABLE_BUNDLE.getString("WIN_NAME");
        } else if (OperatingSystemValidator.isMac()) {
            name = VPN_CLI_EXECUTABLE_BUNDLE.getString("MAC_NAME");
        }

        return name;
    }
}
