package net.dalnovan.vpn_controller.commands;

import java.io.OutputStream;

/**
 * Represents a Cisco AnyConnect VPN CLI command.
 */
public interface Command {

    /**
     * Executes the VPN CLI command.
     *
     * @param vpnCliOutputStream the {@link OutputStream} to write commands to the VPN CLI
     * @return boolean value indicating that the command was processed
     */
    boolean execute(OutputStream vpnCliOutputStream);

    /**
     * Gets the {@link CommandType}
     *
     * @return the command type
     */
    CommandType getCommandType();
}
