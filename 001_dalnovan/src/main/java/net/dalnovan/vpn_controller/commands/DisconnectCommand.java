/*
 * Sends the disconnect line to the VPN CLI through the shared write helper, and reports DISCONNECT
 * as its command type.
 */
package net.dalnovan.vpn_controller.commands;

import java.io.OutputStream;

/**
 * Issues a disconnect command.
 */
class DisconnectCommand extends AbstractCommand {
    @Override
    public boolean execute(OutputStream vpnOutputStream) {
        return executeCliCommand("disconnect", vpnOutputStream);
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.DISCONNECT;
    }
}
