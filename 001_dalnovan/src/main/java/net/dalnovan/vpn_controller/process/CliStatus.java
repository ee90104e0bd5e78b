/*
 * Four lifecycle states of a CLI process, visible only within this package.
 */
package net.dalnovan.vpn_controller.process;

enum CliStatus {
    STARTING, READY, STOPPING, STOPPED;
}
