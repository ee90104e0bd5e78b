package net.dalnovan.vpn_controller.commands;

import net.dalnovan.vpn_controller.VpnConnectionSettings;

/**
 * Creates {@link Command}s which execute commands on Cisco AnyConnect's VPN CLI.
 */
public final class CommandFactory {
    /**
     * Only static factory methods are used; the class is never instantiated.
     */
    private CommandFactory() {};

    /**
     * Creates a {@link Command} that connects to a Cisco AnyConnect VPN URL.
     *
     * @param vpnConnectionSettings the {@link VpnConnectionSettings} that contains the parameters
     *                              necessary to establish a VPN connection.
     * @return a new {@link Command} for connecting to a Cisco AnyConnect VPN URL.
     */
    public static Command connectCommand(VpnConnectionSettings vpnConnectionSettings) {
        // The settings are held by reference, so the URL is read when execute runs, not when the
        // command is created.
        return new ConnectCommand(vpnConnectionSettings);
    }

    /**
     * Creates a {@link Command} that writes username and password command to the VPN CLI.
     *
     * @param vpnConnectionSettings the {@link VpnConnectionSettings} that contains the parameters
     *                              necessary to establish a VPN connection.
     * @return a new {@link Command} for writing the username and password to the VPN CLI.
     */
    public static Command userPassCommand(VpnConnectionSettings vpnConnectionSettings) {
        // Username and password are also read at execute time, from the same settings object.
        return new UsernamePasswordCommand(vpnConnectionSettings);
    }

    /**
     * Creates a {@link Command} that disconnect from a VPN session.
     *
     * @return a new {@link Command} for disconnect from a VPN session.
     */
    public static Command disconnectCommand() {
        // Each call builds a new instance. Stateless commands compare by identity, so two results
        // are never equal.
        return new DisconnectCommand();
    }

    /**
     * Creates a {@link Command} that quits the Cisco VPN CLI.
     *
     * @return a new {@link Command} for quitting the Cisco VPN CLI.
     */
    public static Command quitCommand() {
        return new QuitCommand();
    }


    /**
     * Creates a {@link Command} that queries the VPN connection status.
     *
     * @return a new {@link Command} for querying the VPN connection status.
     */
    public static Command statusCommand() {
        return new StatusCommand();
    }
}
