package net.dalnovan.vpn_controller.commands;

import java.io.OutputStream;

import net.dalnovan.vpn_controller.VpnConnectionSettings;

/**
 * Authenticates a user's credentials to a Cisco AnyConnect VPN URL.
 */
class UsernamePasswordCommand extends AbstractCommand {
    private final VpnConnectionSettings mSettings;

    /**
     * Constructor
     *
     * @param vpnConnectionSettings the {@link VpnConnectionSettings} that specify the parameters
     *                              necessary to establish a VPN connection such as the username,
     *                              password, etc.
     */
    UsernamePasswordCommand(VpnConnectionSettings vpnConnectionSettings) {
        mSettings = vpnConnectionSettings;
    }

    @Override
    public boolean execute(OutputStream vpnOutputStream) {
        // Username and password go out as two separate lines, username first. Because &&
        // short-circuits, the password is never written if the username write fails.
        return executeCliCommand(mSettings.getUsername(), vpnOutputStream) &&
                executeCliCommand(mSettings.getPassword(), vpnOutputStream);
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.USERNAME_PASSWORD;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UsernamePasswordCommand that = (UsernamePasswordCommand) o;

        // Equality follows the settings object alone, as in ConnectCommand.
        return !(mSettings != null ? !mSettings.equals(that.mSettings) : that.mSettings != null);

    }

    @Override
    public int hashCode() {
        return mSettings != null ? mSettings.hashCode() : 0;
    }
}
