package net.dalnovan.vpn_controller.commands;

import java.io.OutputStream;

import net.dalnovan.vpn_controller.VpnConnectionSettings;

/**
 * Issues a connect command to a Cisco AnyConnect VPN URL.
 */
class ConnectCommand extends AbstractCommand {
    private final VpnConnectionSettings mVpnConnectionSettings;

    /**
     * Constructor.
     *
     * @param vpnConnectionSettings the {@link VpnConnectionSettings} that contain the parameters
     *                              needed to connect to Cisco AnyConnect VPN.
     */
    ConnectCommand(VpnConnectionSettings vpnConnectionSettings) {
        mVpnConnectionSettings = vpnConnectionSettings;
    }

    @Override
    public boolean execute(OutputStream vpnCliOutputStream) {
        // Sends one line made of the word connect, a space and the URL. A null URL would be sent
        // as the text null.
        return executeCliCommand("connect " + mVpnConnectionSettings.getUrl(), vpnCliOutputStream);
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.CONNECT;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConnectCommand that = (ConnectCommand) o;

        // Two connect commands are equal exactly when their settings are equal; two null settings
        // count as equal.
        return !(mVpnConnectionSettings != null
                ? !mVpnConnectionSettings.equals(that.mVpnConnectionSettings)
                : that.mVpnConnectionSettings != null);

    }

    @Override
    public int hashCode() {
        // Zero for null settings keeps the hash consistent with equals.
        return mVpnConnectionSettings != null ? mVpnConnectionSettings.hashCode() : 0;
    }
}
