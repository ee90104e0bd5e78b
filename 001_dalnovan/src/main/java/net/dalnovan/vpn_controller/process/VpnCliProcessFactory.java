/*
 * Hides the concrete class: every executable path yields a new AnyconnectVpnCliProcess returned as
 * the interface.
 */
package net.dalnovan.vpn_controller.process;

public final class VpnCliProcessFactory {

    private VpnCliProcessFactory() {}
    
    public static VpnCliProcess getCliProcess(String executablePath) {

        return new AnyconnectVpnCliProcess(executablePath);

    }
}
