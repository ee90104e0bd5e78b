/*
 * Callbacks parsers raise for the process: CLI ready, disconnect seen.
 */
package net.dalnovan.vpn_controller.process;

interface CliProcessListener {
    void onCliReady();
    void onDisconnected();
}
