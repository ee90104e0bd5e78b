package net.dalnovan.vpn_controller;

import java.io.File;
import java.util.List;

import net.dalnovan.vpn_controller.process.VpnCliProcess;
import net.dalnovan.vpn_controller.process.VpnCliProcessFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Factory to get {@link VpnClient} implementations
 */
public final class VpnClientFactory {
    private static final Log LOG = LogFactory.getLog(VpnClientFactory.class);

    private VpnClientFactory() {}

    /**
     * Get the VPN client using the default system executable path
     * @return the VPN client implementation for this system, null if VPN CLI not installed
     */
    public static VpnClient create() {
        // Returns a client for the first candidate path that validates. Returns null when none
        // validates or the OS is unsupported.
        VpnClient vpnClient = null;
        if (OperatingSystemValidator.isMac() || OperatingSystemValidator.isWindows()) {
            List<String> pathList = SystemDefaultVpnCliExecutable.getPaths();
            for (String path : pathList) {
                if (validatePath(path)) {
					vpnClient = create(path);
					break;
				}
            }
		} else {
			LOG.warn("We do not have a VPN implementation for this OS.");
		}

        return vpnClient;
    }

    /**
     *
     * @param vpnCliExecutablePath path to the VPN CLI executable
     * @return the VPN client implementation for this OS
     * @throws IllegalArgumentException if the path to the VPN CLI executable is invalid or the file cannot be found
     */
    public static VpnClient create(String vpnCliExecutablePath) {
        // Besides existing, the file must carry this OS's expected executable name.
        if (!validatePath(vpnCliExecutablePath)) {
            throw new IllegalArgumentException("Invalid executable path " + vpnCliExecutablePath);
        }

        VpnCliProcess vpnCliProcess = VpnCliProcessFactory.getCliProcess(vpnCliExecutablePath);
        return new DefaultVpnClient(vpnCliProcess);
    }

    /**
     * Validates the default path to the VPN CLI for this operating system<br/>
     * <br/>
     * @return true if the path is valid, false otherwise
     */
    public static boolean validateDefaultPath() {
        // True as soon as any candidate path passes validatePath.
        boolean flag = false;
        List<String> pathList = SystemDefaultVpnCliExecutable.getPaths();
        for (String path : pathList) {
            if(validatePath(path)) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * Validates the path to the VPN CLI executable
     * 
     * @param vpnCliExecutablePath the path to the VPN CLI executable
     * @return true if the path to the VPN CLI executable is valid, false otherwise
     */
    public static boolean validatePath(String vpnCliExecutablePath) {
        boolean valid = false;
        // A null path makes new File throw NullPointerException, which is caught and logged, so
        // the result is false.
        try {
            File executableFile = new File(vpnCliExecutablePath);
            // Requires an existing regular file whose trimmed name equals the per-OS executable
            // name. On an unsupported OS no path passes.
            if (executableFile.isFile() && executableFile.getName().trim().equals(SystemDefaultVpnCliExecutable.getName())) {
                valid = true;
            }
        } catch (Exception e) {
            LOG.error("Failed to validate VPN CLI executable path", e);
        }

        return valid;
    }
}
