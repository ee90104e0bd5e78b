package net.dalnovan.vpn_controller.commands;

/**
 * Enum that represent the type of command that has been or will be executed from the VPN CLI.
 */
public enum CommandType {
    CONNECT,
    DISCONNECT,
    QUIT,
    STATUS,
    /**
     * USERNAME_PASSWORD is the type the process loop watches for to turn on status polling.
     */
    USERNAME_PASSWORD
}
