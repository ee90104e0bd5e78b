/*
 * Writes the quit line to the VPN CLI and reports QUIT as its type; the process class sends it
 * when shutting down gracefully.
 */
package net.dalnovan.vpn_controller.commands;

import java.io.OutputStream;

/**
 * Asks the AnyConnect VPN CLI to shutdown.
 */
class QuitCommand extends AbstractCommand {
    @Override
    public boolean execute(OutputStream vpnOutputStream) {
        return executeCliCommand("quit", vpnOutputStream);
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.QUIT;
    }
}
