package net.dalnovan.vpn_controller.commands;

import java.io.OutputStream;

/**
 * Requests the status of the Cisco AnyConnect VPN.
 */
class StatusCommand extends AbstractCommand {
    @Override
    public boolean execute(OutputStream vpnOutputStream) {
        // Sent automatically when the queue is idle and status checks are on.
        return executeCliCommand("status", vpnOutputStream);
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.STATUS;
    }
}
